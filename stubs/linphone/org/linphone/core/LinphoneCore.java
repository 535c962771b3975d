/*
 * Stand-in for the Linphone SIP core (not the library itself): no network and no audio. Accounts
 * register at once; an outgoing call to an extension on the default account's domain rings for
 * about 10 seconds, then the far end answers. Every state change reaches the listeners on the main
 * thread, in order.
 */
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class LinphoneCore {
	public enum RegistrationState {
		RegistrationOk, RegistrationCleared
	}

	static final long RINGING_MS = 10000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final ArrayList<LinphoneCoreListenerBase> listeners = new ArrayList<LinphoneCoreListenerBase>();
	private final ArrayList<LinphoneProxyConfig> proxies = new ArrayList<LinphoneProxyConfig>();
	private LinphoneProxyConfig defaultProxy;
	private LinphoneCall currentCall;
	private Runnable pendingAnswer;

	/** Call limits do not apply here: the stand-in places one outgoing call at a time. */
	public void setIncomingTimeout(int seconds) {
	}

	public void setMaxCalls(int max) {
	}

	public void addListener(LinphoneCoreListenerBase listener) {
		listeners.add(listener);
	}

	public void removeListener(LinphoneCoreListenerBase listener) {
		listeners.remove(listener);
	}

	public LinphoneProxyConfig createProxyConfig(String identity, String proxy) {
		return new LinphoneProxyConfig(identity, proxy);
	}

	/** Accounts register at once, so their passwords are not checked. */
	public void addAuthInfo(String username, String password, String domain) {
	}

	public void addProxyConfig(LinphoneProxyConfig proxy) {
		proxies.add(proxy);
	}

	public void setDefaultProxyConfig(LinphoneProxyConfig proxy) {
		defaultProxy = proxy;
		notifyRegistration(proxy, RegistrationState.RegistrationOk);
	}

	public void clearProxyConfigs() {
		for (LinphoneProxyConfig proxy : proxies) {
			notifyRegistration(proxy, RegistrationState.RegistrationCleared);
		}
		proxies.clear();
		defaultProxy = null;
	}

	public LinphoneProxyConfig[] getProxyConfigList() {
		return proxies.toArray(new LinphoneProxyConfig[proxies.size()]);
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return defaultProxy;
	}

	/** There is no audio to route. */
	public void enableSpeaker(boolean enable) {
	}

	/** Calls an extension on the default account's domain, or a full sip: address. */
	public void invite(String to) {
		if (defaultProxy == null) {
			LinphoneCall failed = new LinphoneCall(to);
			setState(failed, LinphoneCall.State.Error);
			setState(failed, LinphoneCall.State.CallReleased);
			return;
		}
		final LinphoneCall call = new LinphoneCall(to.startsWith("sip:") ? to : "sip:" + to + "@" + defaultProxy.getDomain());
		currentCall = call;
		setState(call, LinphoneCall.State.OutgoingInit);
		setState(call, LinphoneCall.State.OutgoingProgress);
		pendingAnswer = new Runnable() {
			@Override
			public void run() {
				pendingAnswer = null;
				setState(call, LinphoneCall.State.Connected);
				setState(call, LinphoneCall.State.StreamsRunning);
			}
		};
		main.postDelayed(pendingAnswer, RINGING_MS);
	}

	public void terminateCurrentCall() {
		LinphoneCall call = currentCall;
		if (call == null) {
			return;
		}
		currentCall = null;
		if (pendingAnswer != null) {
			main.removeCallbacks(pendingAnswer);
			pendingAnswer = null;
		}
		setState(call, LinphoneCall.State.CallEnd);
		setState(call, LinphoneCall.State.CallReleased);
	}

	public void pauseCall(LinphoneCall call) {
		if (call != null && call == currentCall && call.state == LinphoneCall.State.StreamsRunning) {
			setState(call, LinphoneCall.State.Pausing);
			setState(call, LinphoneCall.State.Paused);
		}
	}

	public void resumeCall(LinphoneCall call) {
		if (call != null && call == currentCall && call.state == LinphoneCall.State.Paused) {
			setState(call, LinphoneCall.State.Resuming);
			setState(call, LinphoneCall.State.StreamsRunning);
		}
	}

	private void setState(final LinphoneCall call, final LinphoneCall.State state) {
		call.state = state;
		main.post(new Runnable() {
			@Override
			public void run() {
				for (LinphoneCoreListenerBase listener : new ArrayList<LinphoneCoreListenerBase>(listeners)) {
					listener.callState(LinphoneCore.this, call, state, state.name());
				}
			}
		});
	}

	private void notifyRegistration(final LinphoneProxyConfig proxy, final RegistrationState state) {
		main.post(new Runnable() {
			@Override
			public void run() {
				for (LinphoneCoreListenerBase listener : new ArrayList<LinphoneCoreListenerBase>(listeners)) {
					listener.registrationState(LinphoneCore.this, proxy, state, state.name());
				}
			}
		});
	}
}
