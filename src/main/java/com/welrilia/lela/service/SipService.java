package com.welrilia.lela.service;

import android.content.Context;

import com.welrilia.lela.model.UserInfo;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Keeps the SIP server address and the user's SIP account on the Linphone core. The SIP server is
 * the same address as the API server.
 */
public final class SipService {
	private static SipService instance;

	String server;
	public LinphoneCall currentCall;

	public interface OnLinPhoneCallBack {
		void onOutgoing(LinphoneCall mCall);

		void onIncoming(LinphoneCall mCall);

		void onConnected(LinphoneCall mCall);

		void onTernimalCall();
	}

	public static SipService getInstance() {
		if (instance == null) {
			instance = new SipService();
		}
		return instance;
	}

	public void SetServer(String sv) {
		server = sv;
	}

	public void DeleteAllAccount() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.clearProxyConfigs();
		}
	}

	/**
	 * Registers the user on the server, with the user id as the SIP user name and the account's
	 * asteriskPassword, and makes it the default account.
	 */
	public void RegisterAccount(Context context, UserInfo user) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc == null || user == null) {
			return;
		}
		String username = String.valueOf(user.userId);
		LinphoneProxyConfig proxy = lc.createProxyConfig("sip:" + username + "@" + server, "sip:" + server);
		lc.addAuthInfo(username, user.asteriskPassword, server);
		lc.addProxyConfig(proxy);
		lc.setDefaultProxyConfig(proxy);
	}
}
