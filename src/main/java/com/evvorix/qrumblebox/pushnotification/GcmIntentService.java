/*
 * Turns an incoming push message into one system notification. onHandleIntent reads the type,
 * message and challengeId extras and reloads the shared Preferences singleton so the logged-in
 * flag is current. It then calls sendNotification, which picks the screen the notification opens
 * and posts it. The wake lock is released in a finally block, so it is let go even when the extras
 * are empty, the message is null or posting throws.
 */
package com.evvorix.qrumblebox.pushnotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.evvorix.qrumblebox.Home;
import com.evvorix.qrumblebox.Notifications;
import com.evvorix.qrumblebox.R;
import com.evvorix.qrumblebox.utils.AppConstants;
import com.evvorix.qrumblebox.utils.Preferences;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Every post uses this same id, so a new message replaces the one still showing instead of
	 * adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String type = extras.getString("type");
		String message = extras.getString("message");
		String challengeId = extras.getString("challengeId");

		// Loading first is required because isLoggedIn is only a field on the singleton and holds
		// whatever was last read or set.
		Preferences.getInstance().loadPreferences(getApplicationContext());
		if(!Preferences.getInstance().isLoggedIn){
			// Any type other than "alert" takes the Notifications branch below, so a logged-out
			// user is always sent there.
			type = "login";
		}
		
		try {
			if (!extras.isEmpty()) {
				sendNotification(type, message, challengeId);
			}
		} finally {
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	// Put the message into a notification and post it.
	private void sendNotification(String type, String msg, String challengeId) {
		mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent;
		// Casting the clock to int gives each PendingIntent its own request code, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's intent.
		int requestID = (int) System.currentTimeMillis();
		if ("alert".equalsIgnoreCase(type)) {
			Intent intent = new Intent(getApplicationContext(), Home.class);
			contentIntent = PendingIntent.getActivity(this, requestID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent intent = new Intent(getApplicationContext(),
					Notifications.class);
			intent.putExtra(AppConstants.INTENT_KEYS.CHALLENGE_ID, challengeId);
			// For example, "You were invited to a quiz" selects tab 1, while any other message
			// selects tab 0.
			if (msg != null && msg.contains("invited"))
				intent.putExtra("TAB", 1);
			else
				intent.putExtra("TAB", 0);
			contentIntent = PendingIntent.getActivity(this, requestID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// The intent is already built, but with no text nothing is posted and the method returns
		// quietly.
		if (msg == null)
			return;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(msg).setTicker("Qrumblebox notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
