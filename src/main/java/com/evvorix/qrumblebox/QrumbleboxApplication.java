package com.evvorix.qrumblebox;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The application object. No analytics package is available to this build, so screen views,
 * events and exceptions are written to the Android log.
 */
public class QrumbleboxApplication extends Application {

	private static final String TAG = "QrumbleboxTracker";
	private static QrumbleboxApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static synchronized QrumbleboxApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public void trackScreenView(String screenName) {
		Log.i(TAG, "screen: " + screenName);
	}

	public void trackEvent(String category, String action, String label) {
		Log.i(TAG, "event: " + category + " / " + action + " / " + label);
	}

	public void trackException(Exception e) {
		Log.e(TAG, "exception", e);
	}
}
