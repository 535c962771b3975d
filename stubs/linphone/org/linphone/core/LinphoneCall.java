/*
 * Stand-in for the Linphone SIP library's call (not the library itself): the called address and
 * the state that the core last reported for it.
 */
package org.linphone.core;

public final class LinphoneCall {
	public enum State {
		IncomingReceived, OutgoingInit, OutgoingProgress, Connected, StreamsRunning,
		Pausing, Paused, PausedByRemote, Resuming, CallEnd, Error, CallReleased
	}

	final String remoteAddress;
	State state;

	LinphoneCall(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
}
