package com.evvorix.qrumblebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. It starts the launcher activity that the manifest
 * names, as the phone would, lets the main looper run, and prints the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		while (launch != null) {
			screen = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
			launch = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
		}
		for (int i = 0; i < 100; i++, Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen shown: " + screen.getClass().getSimpleName() + "\n"
				+ TestSupport.textOf(screen.getWindow().getDecorView()));
	}
}
