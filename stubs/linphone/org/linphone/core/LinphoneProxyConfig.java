/*
 * Stand-in for the Linphone SIP library's account settings (not the library itself): the SIP
 * identity (sip:user@domain) and the proxy that registers it.
 */
package org.linphone.core;

public final class LinphoneProxyConfig {
	final String identity;
	final String proxy;

	LinphoneProxyConfig(String identity, String proxy) {
		this.identity = identity;
		this.proxy = proxy;
	}

	String getDomain() {
		return identity.substring(identity.indexOf('@') + 1);
	}
}
