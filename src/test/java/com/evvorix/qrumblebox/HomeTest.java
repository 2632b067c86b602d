/*
 * Drives the app's entry screens under Robolectric against the local server that setUp starts. It
 * follows a first launch through the tutorial and registration to the home buttons, checks the
 * registration form's input rules, and checks the import of the phone's contacts into the local
 * database. next turns the intent a screen last started into a built activity, so a test can
 * follow the screen flow step by step. fill types into the registration form and presses its
 * button. PhoneContacts serves a fixed set of contacts so the import can be checked against known
 * numbers.
 */
package com.evvorix.qrumblebox;

import static com.evvorix.qrumblebox.TestSupport.textOf;
import static com.evvorix.qrumblebox.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import com.evvorix.qrumblebox.dao.DAO;
import com.evvorix.qrumblebox.utils.AppConstants;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.vo.ContactVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		// Resets the app's singletons before each test so no preferences, database or request
		// queue carry over; the server process itself is started only on the first call.
		TestSupport.startServer();
	}

	/** Shows the screen that the given one opened last. */
	@SuppressWarnings("unchecked")
	static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so calling next twice follows two
		// successive starts; if the screen started nothing, started is null and the next line
		// throws.
		Intent started = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
	}

	private static void fill(Activity register, String name, String mobile) {
		((EditText) register.findViewById(R.id.registerName)).setText(name);
		((EditText) register.findViewById(R.id.registerMobile)).setText(mobile);
		register.findViewById(R.id.registerButton).performClick();
	}

	@Test
	public void aFirstLaunchGoesThroughTheTutorialAndRegistrationToTheHomeButtons() throws Exception {
		// Home built with fresh preferences counts as a first launch, so the first screen it
		// starts is the tutorial.
		Activity tutorial = next(Robolectric.buildActivity(Home.class).setup().get());
		assertTrue(tutorial instanceof HelperTutorial);
		tutorial.findViewById(R.id.skip).performClick();
		// Skip reaches Register only through one further screen, hence next is applied twice.
		final Activity register = next(next(tutorial));
		assertTrue(register instanceof Register);

		// The country code, spaces and grouping must be stripped so that only the ten digits
		// 9988776655 are saved, as checked below.
		fill(register, "Asha Rao", "+91 99887 76655");
		// Register finishes only once the server's answer has been handled on the main looper, so
		// the test waits for that.
		waitUntil(register::isFinishing);
		Activity home = next(register);
		// Reloads from storage so the assertions read what registration saved.
		Preferences.getInstance().loadPreferences(home);
		assertEquals("9988776655", Preferences.getInstance().phoneNumber);
		assertFalse(Preferences.getInstance().userId.isEmpty());
		// textOf ends every visible TextView with a newline, so the five labels must appear as
		// consecutive lines in this order.
		assertTrue(textOf(home.getWindow().getDecorView())
				.contains("Play\nChallenge a Friend\nChallenges\nMy Challenges\nSettings\n"));

		int[] buttons = { R.id.playButton, R.id.challengeButton, R.id.challengesButton, R.id.myChallengesButton,
				R.id.settingsButton };
		Class<?>[] screens = { Play.class, Challenge.class, Notifications.class, MyChallenges.class, AppSettings.class };
		// Each button must open the screen at the same index; since each intent is removed when
		// read, every click is checked on its own.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Only the challenge screen is told where it was opened from, through the SOURCE
			// extra.
			if (screens[i] == Challenge.class)
				assertEquals("HOME", opened.getStringExtra("SOURCE"));
		}
	}

	@Test
	public void aBlankFieldOrAShortNumberIsRefused() {
		Activity register = Robolectric.buildActivity(Register.class).setup().get();
		// A name made only of a space must be refused as blank.
		fill(register, " ", "9988776655");
		assertEquals(AppConstants.MESSAGES.NO_FIELD_BLANK_MESSAGE, ShadowToast.getTextOfLatestToast());
		// Ten characters but only nine digits, so the number is refused.
		fill(register, "Asha", "99887-7665");
		assertEquals(AppConstants.MESSAGES.ENTER_VALID_PHONE_NUMBER, ShadowToast.getTextOfLatestToast());
		// Neither refused attempt may move on from the registration screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	/** The phone's contacts, as its contacts provider gives them. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, and each row gives a name, then a number,
			// so a query for any other column count makes addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "Zoe", "+91 98765 43210" });
			// Reduced to its last ten digits this is 9988776655, the signed-in user's own number,
			// which must be skipped.
			cursor.addRow(new Object[] { "Me", "099887 76655" });
			// Reduces to the same ten digits as the first Zoe, 9876543210, so it must not make a
			// second entry.
			cursor.addRow(new Object[] { "Zoe (work)", "98765-43210" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void thePhonesContactsLandInTheDbOnceEachWithoutTheUsersOwnNumber() {
		// Registering under the contacts authority makes the app's contact queries reach this
		// provider.
		Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
		TestSupport.signIn(new String[] { "1", "Asha Rao", "9988776655" });
		// Home is set up twice so the check below also shows that a second import adds no
		// duplicates.
		Robolectric.buildActivity(Home.class).setup();
		Robolectric.buildActivity(Home.class).setup();

		DAO dao = new DAO(RuntimeEnvironment.getApplication());
		// Of three phone rows, the user's own is dropped and the two Zoe numbers collapse into
		// one, leaving a single entry.
		assertEquals(1, dao.getDBInviteContacts().size());
		ContactVO zoe = dao.getDBInviteContacts().get(0);
		// The first name seen for a number is kept, not Zoe (work).
		assertEquals("Zoe 9876543210", zoe.getName() + " " + zoe.getMobile());
		assertEquals("9876543210", dao.getContactMobileInCommaSeparated());
	}
}
