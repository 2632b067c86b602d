/*
 * Checks DAO directly against the app's local database. One test covers how phone contacts are
 * reduced to ten digits, freed of duplicates and of the user's own number, and split between app
 * users and people to invite. The other covers how quiz questions are stored per challenge,
 * marked, scored, listed and flagged as synced. setUp clears the singletons and saves 9000000001
 * as the user's own number, which the contact import must skip.
 */
package com.evvorix.qrumblebox.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvorix.qrumblebox.TestSupport;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.vo.AttemptVO;
import com.evvorix.qrumblebox.vo.ContactVO;
import com.evvorix.qrumblebox.vo.QuestionVO;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private DAO dao;

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
		Preferences.getInstance().loadPreferences(app);
		// Saved rather than only set, so the stored preferences hold the number the import
		// compares against.
		Preferences.getInstance().phoneNumber = "9000000001";
		Preferences.getInstance().savePreferences(app);
		dao = new DAO(app);
	}

	private static ContactVO contact(String name, String mobile) {
		ContactVO contact = new ContactVO();
		contact.setName(name);
		contact.setMobile(mobile);
		return contact;
	}

	private static List<String> names(List<ContactVO> contacts) {
		List<String> names = new LinkedList<String>();
		for (ContactVO contact : contacts)
			names.add(contact.getName() + " " + contact.getMobile());
		return names;
	}

	@Test
	public void contactsAreStoredOnceInTenDigitsWithoutTheUsersOwnNumber() {
		// Each number keeps its last ten digits: +91 98765-43210 and 098765 43210 both become
		// 9876543210, so only the first Zoe is kept, and 9000000001 is dropped as the user's own.
		dao.addContactsInBatch(Arrays.asList(contact("Zoe", "+91 98765-43210"), contact("Me", "9000000001"),
				contact("Zoe again", "098765 43210"), contact("Anil", "9123456789")));
		// (912) 345 6789 reduces to 9123456789, already stored, so this batch adds nothing.
		dao.addContactsInBatch(Arrays.asList(contact("Anil", "(912) 345 6789")));

		// The invite list comes back by name, Anil before Zoe, while the comma list keeps
		// insertion order.
		assertEquals(Arrays.asList("Anil 9123456789", "Zoe 9876543210"), names(dao.getDBInviteContacts()));
		assertEquals("9876543210,9123456789", dao.getContactMobileInCommaSeparated());
		// True when any number in the comma list is stored.
		assertTrue(dao.checkIfContactExists("1111111111,9123456789"));
		assertFalse(dao.checkIfContactExists("1111111111"));

		// The listed numbers become app users: they move from the invite list to getDBContacts,
		// and the trailing comma does no harm.
		dao.updatePhoneContacts("9123456789,");
		assertEquals(Arrays.asList("Anil 9123456789"), names(dao.getDBContacts()));
		assertEquals(Arrays.asList("Zoe 9876543210"), names(dao.getDBInviteContacts()));
	}

	@Test
	public void answersAreScoredCountedAndListedPerChallenge() throws Exception {
		JSONArray questions = new JSONArray();
		for (String[] q : new String[][] { { "Capital of France?", "b" }, { "Capital of Japan?", "c" },
				{ "Capital of Italy?", "a" } })
			questions.put(new JSONObject().put("subCategoryId", "3").put("question", q[0]).put("option1", "Rome")
					.put("option2", "Paris").put("option3", "Tokyo").put("option4", "Oslo").put("correctOption", q[1]));
		// The same three questions are stored for challenges 12 and 13 and kept apart, as 13's
		// untouched score shows below.
		dao.insertQuestion(questions, "12", "12");
		dao.insertQuestion(questions, "13", "13");
		assertFalse(dao.checkIfChallengeQuizExists("14"));
		// A challenge with no questions gives the score "0" as a string.
		assertEquals("0", dao.getCurrentScoreForChallenge("14"));

		List<QuestionVO> stored = dao.getQuestionsForChallenge("12");
		assertEquals(3, stored.size());
		// A right answer returns 1 and records the given points, here 7; getCorrectOption then
		// gives that question's right letter.
		assertEquals(1, dao.checkQuestion("b", stored.get(0).getQuestionId(), "7"));
		assertEquals("b", dao.getCorrectOption());
		// A wrong answer returns 0 and adds no points, so the total stays 7.
		assertEquals(0, dao.checkQuestion("d", stored.get(1).getQuestionId(), "9"));
		assertEquals("c", dao.getCorrectOption());

		assertEquals("7", dao.getCurrentScoreForChallenge("12"));
		assertEquals("1", dao.getCorrectAttemptForChallenge("12"));
		assertEquals("1", dao.getInCorrectAttemptForChallenge("12"));
		assertEquals("0", dao.getCurrentScoreForChallenge("13"));

		List<AttemptVO> attempts = dao.getAttemptForChallenge("12");
		// Each attempt carries the text of the correct option: letter b maps to option2, Paris.
		assertEquals("Paris", attempts.get(0).getCorrectOptionText());
		assertEquals("Y", attempts.get(0).getIsMarkedCorrect());
		assertEquals("Tokyo", attempts.get(1).getCorrectOptionText());
		assertEquals("N", attempts.get(1).getIsMarkedCorrect());
		assertEquals("Rome", attempts.get(2).getCorrectOptionText());
		// The unanswered third question has an empty mark rather than Y or N.
		assertEquals("", attempts.get(2).getIsMarkedCorrect());

		dao.insertChallengeSyncEntry("12");
		// A new sync entry starts unsynced until it is marked T.
		assertFalse(dao.checkIfChallengeSynced("12"));
		dao.updateChallengeSyncEntry("12", "T");
		assertTrue(dao.checkIfChallengeSynced("12"));
	}
}
