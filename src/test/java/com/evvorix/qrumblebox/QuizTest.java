/*
 * Plays whole quizzes through ShowQuestions and ShowAnswers against the server, using one duel
 * that setUp has Asha create and Ravi accept on subcategory 1. openQuiz clears the singletons and
 * the local database so each user starts as if on their own phone, and waits until the duel's
 * questions are stored. play then answers question by question, moving the main looper's clock
 * through each timed step and checking how the right and chosen options are coloured. It ends by
 * building the result screen from the intent the quiz starts. showsResult waits until the status
 * and score lines match. The tests cover a win, a draw with rematch, paid answer viewing,
 * forfeits, pauses and a refused score.
 */
package com.evvorix.qrumblebox;

import static com.evvorix.qrumblebox.TestSupport.answerDialog;
import static com.evvorix.qrumblebox.TestSupport.newUser;
import static com.evvorix.qrumblebox.TestSupport.post;
import static com.evvorix.qrumblebox.TestSupport.rows;
import static com.evvorix.qrumblebox.TestSupport.textOf;
import static com.evvorix.qrumblebox.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.qrumblebox.dao.DAO;

import java.time.Duration;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/** The correct letters of the Space quiz in the stand-in's question bank. */
	private static final String SPACE = "bacdb";

	/**
	 * Robolectric's application for this test; the database and system services are taken from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private String[] asha;
	private String[] ravi;
	/**
	 * The id of the duel every test plays.
	 */
	private String duel;
	private ActivityController<ShowQuestions> controller;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// the phone decodes its raw sounds; Robolectric is told a length that outlasts the test
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		asha = newUser("Asha Rao");
		ravi = newUser("Ravi Kumar");
		duel = (String) post("generateChallengeUpdated", "challengerId", asha[0], "opponentMobile", ravi[2],
				"qrumblesBet", "10", "subCategoryId", "1");
		// Ravi accepts at once, so every test starts from a playable duel.
		post("acceptOrRejectChallengeUpdated", "challengeId", duel, "isAccepted", "true", "subCategoryId", "1");
	}

	private static void idleFor(long millis) {
		// Advances the paused main looper's clock and runs whatever falls due, which drives the
		// quiz timers without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the quiz from a PLAY button on the user's own phone. */
	private ShowQuestions openQuiz(String[] user, String[] opponent) throws Exception {
		// Dropping the singletons and the database makes the second player start clean, as on a
		// separate phone.
		TestSupport.resetSingletons();
		app.deleteDatabase("qrumblebox.db");
		TestSupport.signIn(user);
		Intent intent = new Intent(app, ShowQuestions.class).putExtra("CHALLENGE_ID", duel)
				.putExtra("OPPONENT_ID", opponent[0]).putExtra("OPPONENT_NAME", opponent[1])
				.putExtra("SUB_CATEGORY_ID", "1").putExtra("OPPONENT_MOBILE", opponent[2]);
		controller = Robolectric.buildActivity(ShowQuestions.class, intent).setup();
		ShowQuestions quiz = controller.get();
		// Play must not start until the quiz has stored the duel's questions locally.
		waitUntil(() -> new DAO(app).checkIfChallengeQuizExists(duel));
		return quiz;
	}

	/**
	 * Answers each question with its letter ('x' lets the time run out), checking the opponent's
	 * running score shown at each question, and gives the result screen.
	 */
	private ShowAnswers play(String[] user, String[] opponent, String answers, int... opponentScores)
			throws Exception {
		final ShowQuestions quiz = openQuiz(user, opponent);
		int[] options = { R.id.option1, R.id.option2, R.id.option3, R.id.option4 };
		for (int i = 0; i < answers.length(); i++) {
			// Two seconds pass before each question opens.
			idleFor(2000);
			final String expected = String.valueOf(opponentScores[i]);
			// The opponent's running score comes from the server, so the label is waited for
			// rather than read at once.
			waitUntil(() -> expected.equals(((TextView) quiz.findViewById(R.id.opponentScore)).getText().toString()));
			if (answers.charAt(i) == 'x') {
				// Ten seconds without an answer lets the question's time run out.
				idleFor(10000);
				continue;
			}
			// The letter picks the option by offset: 'a' is option1 and 'c' - 'a' = 2 gives
			// option3.
			final View chosen = quiz.findViewById(options[answers.charAt(i) - 'a']);
			chosen.performClick();
			View correct = quiz.findViewById(options[SPACE.charAt(i) - 'a']);
			// The right option turns green whatever was chosen; a wrong choice also turns red.
			assertEquals(R.drawable.rectangle_green, shadowOf(correct.getBackground()).getCreatedFromResId());
			if (chosen != correct)
				assertEquals(R.drawable.rectangle_red, shadowOf(chosen.getBackground()).getCreatedFromResId());
			// One more second lets the answered question close before the loop's next two-second
			// wait.
			idleFor(1000);
		}
		// After the last question, the quiz finishes itself and starts the result screen with the
		// intent read below.
		waitUntil(quiz::isFinishing);
		Intent result = shadowOf(quiz).getNextStartedActivity();
		return Robolectric.buildActivity(ShowAnswers.class, result).setup().get();
	}

	/** Waits for the result screen to show this status, and these names and scores. */
	private static void showsResult(final ShowAnswers result, final String status, final String scores)
			throws Exception {
		waitUntil(() -> ((TextView) result.findViewById(R.id.quizStatus)).getText().toString().equals(status)
				&& textOf(result.findViewById(R.id.scoreLayout)).equals(scores));
	}

	@Test
	public void bothPlayTheSameQuizAndTheHigherScoreWins() throws Exception {
		// All five Space answers are right, 10 each, so Asha has 50; Ravi has not played, so his
		// score shows as a dash.
		ShowAnswers ashasResult = play(asha, ravi, SPACE, 0, 0, 0, 0, 0);
		showsResult(ashasResult, "Opponent is yet to complete the quiz!", "Asha\n50\nRavi\n-\n");

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Against bacdb, Ravi's b and final b are right and the rest wrong or timed out, so he
		// scores 20. The opponent score he sees rises 10 at each question as Asha's right answers
		// are counted.
		ShowAnswers ravisResult = play(ravi, asha, "bxaab", 0, 10, 20, 30, 40);
		assertEquals(400, shadowOf(vibrator).getMilliseconds());
		showsResult(ravisResult, "You lost!", "Ravi\n20\nAsha\n50\n");

		// Ravi's play left him signed in; Asha must be signed in again so the refresh loads her
		// side of the duel.
		TestSupport.signIn(asha);
		shadowOf(ashasResult).clickMenuItem(R.id.refresh);
		showsResult(ashasResult, "You won!", "Asha\n50\nRavi\n20\n");
	}

	@Test
	public void equalScoresShowADrawThenRematchAndBackWork() throws Exception {
		// Asha's 20 is submitted directly; against bacdb, Ravi's b and a are right, then d is
		// wrong and two time out, so he scores 20 too.
		post("submitScoreUpdated", "userId", asha[0], "challengeId", duel, "score", "20");
		ShowAnswers result = play(ravi, asha, "badxx", 0, 0, 0, 0, 0);
		showsResult(result, "It's a draw!", "Ravi\n20\nAsha\n20\n");

		// Counting the shown dialogs detects the rematch confirmation, which may appear only after
		// the looper has run.
		final int shown = ShadowDialog.getShownDialogs().size();
		result.findViewById(R.id.rematch).performClick();
		waitUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Notifications.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// The rematch is a new challenge from Ravi to Asha on the same subcategory, so it is among
		// Asha's invitations.
		JSONArray invitations = (JSONArray) post("getListOfInvitationsUpdated", "userId", asha[0]);
		assertEquals(ravi[0], invitations.getJSONObject(0).getString("challengerId"));
		assertEquals("1", invitations.getJSONObject(0).getString("subCategoryId"));

		result.findViewById(R.id.back).performClick();
		assertEquals(Home.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answersCostFiveQrumblesAndShowOnlyWithEnough() throws Exception {
		// Asha forfeits first, so Ravi wins with b right and d wrong against bacdb, 10 to her 0.
		post("forfeitQuizUpdated", "userId", asha[0], "challengeId", duel);
		ShowAnswers result = play(ravi, asha, "bdxxx", 0, 0, 0, 0, 0);
		showsResult(result, "You won!", "Ravi\n10\nAsha\n0\n");

		result.findViewById(R.id.viewAnswers).performClick();
		// Confirming charges 5 qrumbles and reveals the list of attempts.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		final ListView attempts = (ListView) result.findViewById(R.id.questionAttemptList);
		waitUntil(() -> attempts.getVisibility() == View.VISIBLE);
		assertEquals("5 Qrumbles deducted!", ShadowToast.getTextOfLatestToast());
		// All five questions are listed, each with its correct answer's text.
		assertEquals(5, rows(attempts).size());
		assertEquals("Ques. Which planet is closest to the Sun?\n\nAns: Mercury\n", textOf(rows(attempts).get(0)));

		// A further 53-qrumble bet by Ravi leaves him short of 5, so a second viewing must be
		// refused.
		post("generateChallengeUpdated", "challengerId", ravi[0], "opponentMobile", asha[2], "qrumblesBet", "53",
				"subCategoryId", "2");
		result.findViewById(R.id.viewAnswers).performClick();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "Insufficient balance!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingTheQuizForfeitsIt() throws Exception {
		ShowQuestions quiz = openQuiz(asha, ravi);
		idleFor(2000);
		// Back during the quiz asks before leaving; confirming finishes the screen and forfeits
		// the duel.
		quiz.onBackPressed();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(quiz.isFinishing());
		waitUntil(() -> "Quiz cancelled!".equals(ShadowToast.getTextOfLatestToast()));

		// Once Ravi scores anything, the forfeit makes him the winner.
		post("submitScoreUpdated", "userId", ravi[0], "challengeId", duel, "score", "10");
		assertEquals(ravi[0], post("getChallengeWinnerUpdated", "challengeId", duel));
	}

	@Test
	public void stayingInTheQuizOrPausingItSkipsNoQuestion() throws Exception {
		ShowQuestions quiz = openQuiz(asha, ravi);
		TextView question = (TextView) quiz.findViewById(R.id.questionText);
		// before the first question opens: Back, then NO; and a pause
		quiz.onBackPressed();
		// Neither the declined prompt nor the pause may advance the quiz: the first question must
		// still appear two seconds later.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		controller.pause().resume();
		idleFor(2000);
		assertEquals("Which planet is closest to the Sun?", question.getText().toString());

		// a pause just after answering
		quiz.findViewById(R.id.option2).performClick();
		// The pause comes right after an answer; the one-second close and the two-second lead-in
		// must still bring the second question.
		controller.pause().resume();
		idleFor(1000);
		idleFor(2000);
		assertEquals("What is the largest planet of the solar system?", question.getText().toString());
		// Eight more seconds stay within the ten-second limit, so the second question must still
		// be showing.
		idleFor(8000);
		assertEquals(View.VISIBLE, question.getVisibility());
		assertEquals("What is the largest planet of the solar system?", question.getText().toString());
	}

	@Test
	public void aScoreTheServerRefusesIsShown() throws Exception {
		// Asha has already forfeited, so the server refuses the score her quiz submits at the end.
		post("forfeitQuizUpdated", "userId", asha[0], "challengeId", duel);
		ShowQuestions quiz = openQuiz(asha, ravi);
		// Each of the five questions takes a two-second lead-in and then ten seconds for its time
		// to run out.
		for (int i = 0; i < 5; i++) {
			idleFor(2000);
			idleFor(10000);
		}
		waitUntil(() -> "You have played this quiz already".equals(ShadowToast.getTextOfLatestToast()));
		// A refused score leaves the quiz open instead of moving to the result screen.
		assertFalse(quiz.isFinishing());
	}
}
