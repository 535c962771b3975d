/*
 * Stand-in for the Linphone SIP library's listener base (not the library itself): every event does
 * nothing until overridden.
 */
package org.linphone.core;

public class LinphoneCoreListenerBase {
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	}

	public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state, String message) {
	}

	public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
	}
}
