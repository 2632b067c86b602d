/*
 * Robolectric tests that run the challenge flows end to end against a test server started through
 * TestSupport. Each test registers two users, signs in as the first and stores two contacts: one
 * holds the second user's number and one is not registered. The helpers open Challenge or Play,
 * wait for their network-loaded lists, tap rows and answer dialogs. sentInvitation then asks the
 * server for the opponent's invitations to prove that the challenge arrived. The tests cover the
 * contact list, both orders of picking friend and subcategory, and a refusal from the server shown
 * as a toast.
 */
package com.evvorix.qrumblebox;

import static com.evvorix.qrumblebox.TestSupport.answerDialog;
import static com.evvorix.qrumblebox.TestSupport.newUser;
import static com.evvorix.qrumblebox.TestSupport.post;
import static com.evvorix.qrumblebox.TestSupport.rows;
import static com.evvorix.qrumblebox.TestSupport.textOf;
import static com.evvorix.qrumblebox.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.evvorix.qrumblebox.dao.DAO;
import com.evvorix.qrumblebox.vo.ContactVO;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	/**
	 * Each holds a user from newUser, used here as index 0 the userId, 1 the name and 2 the
	 * mobile.
	 */
	private String[] me;
	private String[] friend;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		me = newUser("Asha Rao");
		friend = newUser("Ravi Kumar");
		TestSupport.signIn(me);
		ContactVO ravi = new ContactVO();
		ravi.setName("Ravi Kumar");
		ravi.setMobile(friend[2]);
		ContactVO nina = new ContactVO();
		nina.setName("Nina");
		nina.setMobile("8111111111");
		// The unregistered contact is stored first, yet the tests expect the registered one in row
		// 0 with CHALLENGE and the other in row 1 with INVITE.
		new DAO(RuntimeEnvironment.getApplication()).addContactsInBatch(Arrays.asList(nina, ravi));
	}

	private ListView challengeList(String source, String subCategoryId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Challenge.class).putExtra("SOURCE", source)
				.putExtra("SUBCATEGORY_ID", subCategoryId);
		final ListView list = (ListView) Robolectric.buildActivity(Challenge.class, intent).setup().get()
				.findViewById(R.id.challengeList);
		// The list counts as loaded once row 0 shows CHALLENGE.
		waitUntil(() -> textOf(rows(list).get(0)).contains("CHALLENGE"));
		return list;
	}

	private static ListView subCategories(Activity play) throws Exception {
		final ListView list = (ListView) play.findViewById(R.id.subCategoryList);
		// Four rows is the number of subcategories the test server returns.
		waitUntil(() -> rows(list).size() == 4);
		return list;
	}

	private static void choose(ListView list, int position) {
		// The position doubles as the row id; Play's listener reads only the position.
		list.performItemClick(rows(list).get(position), position, position);
	}

	/** Says OK to "Qrumbles Frozen!" and gives the invitation the friend now finds in Received. */
	private JSONObject sentInvitation(Activity screen) throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
		// OK on the success dialog must start Notifications.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Notifications.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Asks the server directly for the friend's invitations; exactly one, from this user,
		// proves that a single challenge was sent.
		JSONArray received = (JSONArray) post("getListOfInvitationsUpdated", "userId", friend[0]);
		assertEquals(1, received.length());
		assertEquals(me[0], received.getJSONObject(0).getString("challengerId"));
		return received.getJSONObject(0);
	}

	@Test
	public void registeredContactsCarryChallengeAndTheOthersInvite() throws Exception {
		ListView list = challengeList("HOME", null);
		assertEquals("Ravi Kumar\n" + friend[2] + "\nCHALLENGE\n", textOf(rows(list).get(0)));
		assertEquals("Nina\n8111111111\nINVITE\n", textOf(rows(list).get(1)));

		// Row 1's button reads INVITE, so it opens a share whose text carries this user's mobile
		// as the referral code instead of starting a challenge.
		rows(list).get(1).findViewById(R.id.invite).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use referral code " + me[2]));
	}

	@Test
	public void fromHomeTheFriendThenTheSubcategoryIsChallenged() throws Exception {
		ListView list = challengeList("HOME", null);
		// From HOME the CHALLENGE button opens Play with the opponent's number, so Play asks for
		// confirmation itself.
		rows(list).get(0).findViewById(R.id.invite).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(friend[2], opened.getStringExtra("OPPONENT_CONTACT_NUMBER"));

		Play play = Robolectric.buildActivity(Play.class, opened).setup().get();
		ListView subCategories = subCategories(play);
		assertEquals("Capitals\nGeography\n", textOf(rows(subCategories).get(2)));
		choose(subCategories, 2);
		// Yes on Play's "Are you sure" dialog sends the challenge.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Row 2 on the test server is subcategory id 3, Capitals under Geography.
		assertEquals("3", sentInvitation(play).getString("subCategoryId"));
	}

	@Test
	public void fromPlayTheSubcategoryThenTheFriendIsChallenged() throws Exception {
		Play play = Robolectric.buildActivity(Play.class).setup().get();
		// Without SOURCE, Play forwards to Challenge with SOURCE=PLAY and the chosen subcategory,
		// row 1 with id 2.
		choose(subCategories(play), 1);
		Intent opened = shadowOf(play).getNextStartedActivity();
		assertEquals("PLAY", opened.getStringExtra("SOURCE"));

		Challenge challenge = Robolectric.buildActivity(Challenge.class, opened).setup().get();
		final ListView list = (ListView) challenge.findViewById(R.id.challengeList);
		waitUntil(() -> textOf(rows(list).get(0)).contains("CHALLENGE"));
		rows(list).get(0).findViewById(R.id.invite).performClick();
		// Here the confirmation comes from Challenge, which sends the request.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		JSONObject invitation = sentInvitation(challenge);
		assertEquals("2", invitation.getString("subCategoryId"));
		// The fixed bet of 10 reaches the server unchanged.
		assertEquals("10", invitation.getString("qrumblesBet"));
	}

	@Test
	public void aChallengeWithTooFewQrumblesShowsTheServersReason() throws Exception {
		// A bet of 45 is posted straight to the server first, so the challenger is left with too
		// few qrumbles for the next bet of 10; the expected toast reports 5.
		post("generateChallengeUpdated", "challengerId", me[0], "opponentMobile", friend[2], "qrumblesBet", "45",
				"subCategoryId", "1");
		// SOURCE=CHALLENGE with the opponent's number and name makes Play confirm and send the
		// challenge directly.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Play.class).putExtra("SOURCE", "CHALLENGE")
				.putExtra("OPPONENT_CONTACT_NUMBER", friend[2]).putExtra("OPPONENT_CONTACT_NAME", friend[1]);
		Play play = Robolectric.buildActivity(Play.class, intent).setup().get();
		choose(subCategories(play), 0);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// The expected toast is the server's errorMessage, shown word for word.
		waitUntil(() -> "Insufficient qrumbles: you have 5, you need 10".equals(ShadowToast.getTextOfLatestToast()));
	}
}
