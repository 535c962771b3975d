/*
 * Stand-in for the Linphone SIP library's background service (not the library itself): creating
 * it creates the manager and its core, and makes isReady() true. No network, no audio.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {
	private static volatile boolean ready;

	public static boolean isReady() {
		return ready;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.create();
		ready = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
