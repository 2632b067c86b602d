package com.evvorix.qrumblebox.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evvorix.qrumblebox.Home;
import com.evvorix.qrumblebox.Notifications;
import com.evvorix.qrumblebox.TestSupport;
import com.evvorix.qrumblebox.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends a push as the system would and returns the intent its notification opens. */
	private Intent push(String type, String message) {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
		receive.putExtra("type", type);
		receive.putExtra("message", message);
		receive.putExtra("challengeId", "7");
		app.sendBroadcast(receive);
		shadowOf(Looper.getMainLooper()).idle();

		Intent handedOn = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GcmIntentService.class, handedOn).create().get().onHandleIntent(handedOn);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals(message, shadowOf(notification).getContentTitle());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void aPushOpensChallengesOnTheRightTabOrHomeForAnAlert() {
		Preferences.getInstance().loadPreferences(app);
		Preferences.getInstance().isLoggedIn = true;
		Preferences.getInstance().savePreferences(app);

		Intent invitation = push("challenge", "Ravi has invited you to a quiz");
		assertEquals(Notifications.class.getName(), invitation.getComponent().getClassName());
		assertEquals(1, invitation.getIntExtra("TAB", -1));
		assertEquals("7", invitation.getStringExtra("KEY_CHALLENGE_ID"));

		assertEquals(0, push("challenge", "Ravi has accepted your challenge").getIntExtra("TAB", -1));
		assertEquals(0, push(null, "Ravi has played the quiz").getIntExtra("TAB", -1));
		assertEquals(Home.class.getName(), push("alert", "New quizzes are in").getComponent().getClassName());
	}

	@Test
	public void anAlertOpensChallengesWhileNoOneIsRegistered() {
		Intent opened = push("alert", "New quizzes are in");
		assertEquals(Notifications.class.getName(), opened.getComponent().getClassName());
	}
}
