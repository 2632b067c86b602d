/*
 * Small static helpers: a connectivity check that Play and Register run before queueing requests,
 * a short toast, and first-word extraction.
 */
package com.evvorix.qrumblebox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Example: "Ravi Kumar" gives "Ravi"; null gives "".
	 */
	public static String getFirstWordFromString(String text) {
		if (text == null)
			return "";
		// Trimmed first, so leading spaces do not yield an empty first word.
		return text.trim().split("\\s+")[0];
	}
}
