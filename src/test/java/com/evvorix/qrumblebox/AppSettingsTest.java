/*
 * Robolectric test of the two switches on the settings screen. With preferences reset and sound
 * saved as off, a new AppSettings must show vibrate on and game music off. A tap on vibrate must
 * then survive a rebuild of the screen, while music stays off.
 */
package com.evvorix.qrumblebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;

import com.evvorix.qrumblebox.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Before
	public void setUp() {
		// Clears the shared singletons so that preferences from an earlier test cannot leak in.
		TestSupport.resetSingletons();
	}

	@Test
	public void switchesShowTheSavedChoiceAndKeepAToggle() {
		Preferences prefs = Preferences.getInstance();
		prefs.loadPreferences(RuntimeEnvironment.getApplication());
		prefs.isSoundOn = false;
		// Saved before the activity starts, because the screen reads its state from preferences
		// when it is built.
		prefs.savePreferences(RuntimeEnvironment.getApplication());

		AppSettings screen = Robolectric.setupActivity(AppSettings.class);
		SwitchCompat vibrate = (SwitchCompat) screen.findViewById(R.id.vibrateSwitch);
		assertTrue(vibrate.isChecked());
		assertFalse(((SwitchCompat) screen.findViewById(R.id.gameMusicSwitch)).isChecked());
		vibrate.performClick();

		// A second activity instance reads the stored choice again, which shows that the toggle
		// was saved and not only drawn.
		AppSettings rebuilt = Robolectric.setupActivity(AppSettings.class);
		assertFalse(((SwitchCompat) rebuilt.findViewById(R.id.vibrateSwitch)).isChecked());
		assertFalse(((SwitchCompat) rebuilt.findViewById(R.id.gameMusicSwitch)).isChecked());
	}
}
