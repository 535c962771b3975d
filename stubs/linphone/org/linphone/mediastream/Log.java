/*
 * Stand-in for the Linphone SIP library's logger (not the library itself): writes to Android's log.
 */
package org.linphone.mediastream;

public final class Log {
	public static void e(Object... objects) {
		StringBuilder message = new StringBuilder();
		for (Object o : objects) {
			message.append(o);
		}
		android.util.Log.e("Linphone", message.toString());
	}
}
