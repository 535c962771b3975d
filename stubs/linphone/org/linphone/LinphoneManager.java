/*
 * Stand-in for the Linphone SIP library's manager (not the library itself): holds the one core
 * and forwards the app's call requests to it. Audio routes are only recorded.
 */
package org.linphone;

import org.linphone.core.LinphoneCore;

public final class LinphoneManager {
	private static LinphoneManager instance;
	private final LinphoneCore lc = new LinphoneCore();
	private String audioRoute = "receiver";

	static synchronized void create() {
		instance = new LinphoneManager();
	}

	public static synchronized LinphoneManager getInstance() {
		return instance;
	}

	public static LinphoneCore getLc() {
		return getInstance().lc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.lc;
	}

	public void newOutgoingCall(String to, String displayName) {
		lc.invite(to);
	}

	public void terminateCall() {
		lc.terminateCurrentCall();
	}

	public void routeAudioToSpeaker() {
		audioRoute = "speaker";
	}

	public void routeAudioToReceiver() {
		audioRoute = "receiver";
	}
}
