/*
 * Checks the challenge lists against the server: the sent and received tabs of Notifications,
 * their timed refresh after a pause, and finished duels in MyChallenges. Each test registers two
 * fresh users and signs in as the first. Server state is prepared with post, as the other player's
 * phone would do it. The screen is then built, and the test runs the main looper until the Volley
 * answers fill the list. tab opens Notifications on a given page and returns that page's list,
 * keeping the controller so a test can pause and resume the screen.
 */
package com.evvorix.qrumblebox;

import static com.evvorix.qrumblebox.TestSupport.newUser;
import static com.evvorix.qrumblebox.TestSupport.post;
import static com.evvorix.qrumblebox.TestSupport.rows;
import static com.evvorix.qrumblebox.TestSupport.textOf;
import static com.evvorix.qrumblebox.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvorix.qrumblebox.adapter.FragmentAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * Each user is the server's id, the name and the mobile, as newUser returns them.
	 */
	private String[] me;
	private String[] friend;
	/**
	 * Set by tab so a test can drive the open screen's lifecycle.
	 */
	private ActivityController<Notifications> controller;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		me = newUser("Asha Rao");
		friend = newUser("Ravi Kumar");
		TestSupport.signIn(me);
	}

	private ListView tab(int tab) throws Exception {
		// The TAB extra picks the page; in these tests 0 holds sent challenges and 1 received
		// ones.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notifications.class).putExtra("TAB", tab);
		controller = Robolectric.buildActivity(Notifications.class, intent).setup();
		Notifications screen = controller.get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.content_frame);
		// Confirms that the extra was honoured before the page's list is read.
		assertEquals(tab, pager.getCurrentItem());
		// The list belongs to the page fragment's view, not the activity's, so it is reached
		// through the pager's adapter.
		return (ListView) ((FragmentAdapter) pager.getAdapter()).getFragment(tab).getView()
				.findViewById(R.id.notificationList);
	}

	@Test
	public void aSentChallengeWaitsForAcceptanceUntilItIsCancelled() throws Exception {
		// Asha challenges Ravi by his mobile for 10 qrumbles on subcategory 1, which the row names
		// as Space.
		post("generateChallengeUpdated", "challengerId", me[0], "opponentMobile", friend[2], "qrumblesBet", "10",
				"subCategoryId", "1");
		final ListView sent = tab(0);
		waitUntil(() -> rows(sent).size() == 1);
		String row = textOf(rows(sent).get(0));
		// The rendered row is passed as the failure message, so a mismatch shows what was actually
		// drawn.
		assertTrue(row, row.contains("Asha vs Ravi\nSpace\n10 qrumbles\nWaiting for acceptance\nCANCEL\nPLAY"));

		rows(sent).get(0).findViewById(R.id.cancelChallenge).performClick();
		// Cancelling asks for confirmation; after the positive button the list must empty once the
		// server's answer is handled.
		TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> rows(sent).isEmpty());
	}

	@Test
	public void theSentListStillRefreshesEveryTenSecondsAfterThePhoneComesBack() throws Exception {
		final ListView sent = tab(0);
		// The refresh must survive the screen being paused and resumed.
		controller.pause().resume();
		// lets the answers to the requests made so far arrive
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		// Nothing has been posted yet, so an empty list here means the row that appears later came
		// from the timed refresh.
		assertTrue(rows(sent).isEmpty());

		post("generateChallengeUpdated", "challengerId", me[0], "opponentMobile", friend[2], "qrumblesBet", "10",
				"subCategoryId", "1");
		// Moving the looper's clock ten seconds ahead must trigger a refresh that picks up the new
		// challenge.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntil(() -> rows(sent).size() == 1);
	}

	@Test
	public void anAcceptedInvitationTurnsIntoPlay() throws Exception {
		// This time Ravi challenges Asha, so it lands in her received tab.
		post("generateChallengeUpdated", "challengerId", friend[0], "opponentMobile", me[2], "qrumblesBet", "10",
				"subCategoryId", "3");
		final ListView received = tab(1);
		waitUntil(() -> rows(received).size() == 1);
		assertTrue(textOf(rows(received).get(0)).contains("Accept invitation to begin quiz!\nCANCEL\nACCEPT"));

		// The action button accepts the invitation; the same row must then offer PLAY.
		rows(received).get(0).findViewById(R.id.notificationAction).performClick();
		waitUntil(() -> textOf(rows(received).get(0)).contains("Begin Quiz!\nPLAY"));
	}

	@Test
	public void myChallengesShowAFinishedDuelWithItsWinnerAndDate() throws Exception {
		// Ravi challenges, Asha accepts, and her 30 beats his 12; with 10 bet, her row must read
		// 20 qrumbles won.
		String duel = (String) post("generateChallengeUpdated", "challengerId", friend[0], "opponentMobile", me[2],
				"qrumblesBet", "10", "subCategoryId", "2");
		post("acceptOrRejectChallengeUpdated", "challengeId", duel, "isAccepted", "true", "subCategoryId", "2");
		post("submitScoreUpdated", "userId", me[0], "challengeId", duel, "score", "30");
		post("submitScoreUpdated", "userId", friend[0], "challengeId", duel, "score", "12");

		// Asha challenges and both score 20, so this duel is a draw.
		String draw = (String) post("generateChallengeUpdated", "challengerId", me[0], "opponentMobile", friend[2],
				"qrumblesBet", "10", "subCategoryId", "3");
		post("acceptOrRejectChallengeUpdated", "challengeId", draw, "isAccepted", "true", "subCategoryId", "3");
		post("submitScoreUpdated", "userId", me[0], "challengeId", draw, "score", "20");
		post("submitScoreUpdated", "userId", friend[0], "challengeId", draw, "score", "20");

		MyChallenges screen = Robolectric.buildActivity(MyChallenges.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.notificationList);
		// Both finished duels are listed, the won one first.
		waitUntil(() -> rows(list).size() == 2);
		// Rows end with the completion date in d MMM, yyyy form, and both duels finished today.
		String today = new SimpleDateFormat("d MMM, yyyy", Locale.US).format(new Date());
		String row = textOf(rows(list).get(0));
		assertTrue(row, row.contains("Ravi vs Asha\nHuman body\n20 qrumbles won\nYou won!\n" + today));
		// the draw, in the row the won duel had, shows neither a win nor a loss
		ListAdapter adapter = list.getAdapter();
		// Handing row 0's view back as convertView checks that a reused row clears its win line:
		// the draw's status must come out as an empty line.
		row = textOf(adapter.getView(1, adapter.getView(0, null, list), list));
		assertTrue(row, row.contains("Asha vs Ravi\nCapitals\n10 qrumbles\n\n" + today));

		// a duel that ended at noon shows 12:30 PM
		JSONArray completed = (JSONArray) post("getListOfCompletedQuizzesUpdated", "userId", me[0]);
		// A fixed completion time lets the time of day be checked: 12:30:00 must read 12:30 PM
		// after the date.
		completed.getJSONObject(0).put("timeUpdateChallenge", "2026-12-17 12:30:00");
		// The adapter is an inner class, so it is built by reflection, and its constructor takes
		// the enclosing MyChallenges first.
		adapter = (ListAdapter) Class.forName(MyChallenges.class.getName() + "$NotificationListAdapter")
				.getDeclaredConstructor(MyChallenges.class, Context.class, JSONArray.class)
				.newInstance(screen, screen, completed);
		assertTrue(textOf(adapter.getView(0, null, list)).endsWith("17 Dec, 2026, 12:30 PM\n"));
	}
}
