/*
 * Static helpers shared by the screens: toasts, email format and network checks, hiding the soft
 * keyboard, and the runtime permissions a call needs. setupUI walks a view tree once and attaches
 * a touch listener to every view except text boxes. Each listener hides the keyboard through
 * hideSoftKeyboard. getMissingPermission narrows CALL_PERMISSIONS down to those not yet granted.
 * checkLELAPermission requests only those, with Home's request code, so the reply reaches the
 * request code Home defines.
 */
package com.welrilia.lela.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welrilia.lela.activity.Home;

import java.util.ArrayList;

public final class Utils {

	/** The runtime permissions that a voice call needs. */
	private static final String[] CALL_PERMISSIONS = { Manifest.permission.RECORD_AUDIO };

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmailValid(String email) {
		// A null email gives false instead of an exception. The platform email pattern must match
		// the whole string.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the info is null and the result is false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Touching any view but a text box hides the soft keyboard; nested groups are walked too.
	 */
	public static void setupUI(View view, final Activity activity) {
		// Text boxes are skipped so that touching one does not hide the keyboard it opens.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					// Returning false leaves the touch to the view's own handling, so clicks and
					// scrolls still work.
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Recursion covers nested groups, but only for views present now. Views added
				// later get no listener.
				setupUI(group.getChildAt(i), activity);
			}
		}
	}

	static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused there is no window token to hide the keyboard from, so nothing is
		// done.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static String[] getMissingPermission(Activity activity) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : CALL_PERMISSIONS) {
			// Each permission not granted is collected. When all are granted, the result is an
			// empty array.
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}

	public static void checkLELAPermission(Activity activity) {
		String[] missing = getMissingPermission(activity);
		// An empty result means nothing is requested, so no permission callback follows.
		if (missing.length > 0) {
			activity.requestPermissions(missing, Home.LELA_PERMISSIONS_REQUEST);
		}
	}
}
