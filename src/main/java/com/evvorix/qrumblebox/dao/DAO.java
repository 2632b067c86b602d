/*
 * Wraps the app's SQLite store behind a shared instance: a contacts table flagged Y or N for app
 * users, a questiontable holding each challenge's questions, answers and per-question scores, and
 * a challenge_status table recording sync state. Every method first calls open() or openRead() to
 * pull a database from DBAdapter into a field, then queries it. Contacts are added with flag N,
 * promoted to Y by updatePhoneContacts and read back split by flag; questions are stored by
 * insertQuestion, graded one at a time by checkQuestion, then summarized by the count and sum
 * methods.
 */
package com.evvorix.qrumblebox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Vibrator;

import com.evvorix.qrumblebox.ShowQuestions;
import com.evvorix.qrumblebox.dbadapter.DBAdapter;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.vo.AttemptVO;
import com.evvorix.qrumblebox.vo.ContactVO;
import com.evvorix.qrumblebox.vo.QuestionVO;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DAO {

	private static DAO instance;
	private DBAdapter dbAdapter;
	private SQLiteDatabase database;
	private SQLiteDatabase readableDatabase;
	private Context context;
	/**
	 * Overwritten by each checkQuestion call with the stored correct option of the last question
	 * graded.
	 */
	public String correctOption;
	
	public static ShowQuestions showQuestions;

	public DAO(Context c) {
		context = c;
		dbAdapter = DBAdapter.getInstance(c);
	}

	public String getCorrectOption() {
		return correctOption;
	}

	public void setCorrectOption(String correctOption) {
		this.correctOption = correctOption;
	}

	/**
	 * Creates the shared instance lazily on the first call; the context passed on later calls is
	 * ignored, so the first caller's context is kept.
	 */
	public static DAO getInstance(Context context) {
		if (instance == null) {
			instance = new DAO(context);
		}
		return instance;
	}

	/**
	 * Fetches the writable database on every call; each method relies on this to have the database
	 * field set before it queries.
	 */
	public void open() {
		
			database = dbAdapter.getWritableDatabase();
	};

	public void openRead() {
		
			readableDatabase = dbAdapter.getReadableDatabase();
	};

	/**
	 * This is used to get Contact info from db
	 */
	public LinkedList<ContactVO> getDBContacts() {
		// Preferences are reloaded so the phoneNumber used in the filter below reflects the stored
		// value.
		Preferences.getInstance().loadPreferences(context);
		LinkedList<ContactVO> dbContacts = new LinkedList<ContactVO>();
		open();
		// Only rows flagged Y come back, meaning contacts marked as app users by
		// updatePhoneContacts.
		Cursor cr = database.query("contacts",
				new String[] { "mobile",
						"name" },
				"is_qrumblebox_user=?", new String[] { "Y" },
				null, null, null);
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			ContactVO vo = new ContactVO();
			vo.setName(cr.getString(cr
					.getColumnIndex("name")));
			vo.setMobile(cr.getString(cr
					.getColumnIndex("mobile")));
			// A contact whose number contains the user's own number is skipped, which keeps the
			// user out of their own list; the test is a substring match, not equality.
			if (!vo.getMobile().contains(
					Preferences.getInstance().phoneNumber))
				dbContacts.add(vo);
		}
		cr.close();
		return dbContacts;

	}

	/**
	 * This is used to get Contact invite info from db
	 */
	public LinkedList<ContactVO> getDBInviteContacts() {
		Preferences.getInstance().loadPreferences(context);
		LinkedList<ContactVO> dbContacts = new LinkedList<ContactVO>();
		open();
		// Flag N picks contacts not yet known as app users, which serve as invite candidates.
		Cursor cr = database.query("contacts",
				new String[] { "mobile",
						"name" },
				"is_qrumblebox_user=?", new String[] { "N" },
				null, null, null);
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			ContactVO vo = new ContactVO();
			vo.setName(cr.getString(cr
					.getColumnIndex("name")));
			vo.setMobile(cr.getString(cr
					.getColumnIndex("mobile")));
			if (!vo.getMobile().contains(
					Preferences.getInstance().phoneNumber))
				dbContacts.add(vo);
		}
		cr.close();
		// Sorting uses ContactVO's natural order, so ContactVO must implement Comparable; the
		// other contact lists keep query order.
		Collections.sort(dbContacts);
		return dbContacts;

	}

	/**
	 * This is used to get all mobile numbers from contact table and append with
	 * comma
	 * 
	 */

	public String getContactMobileInCommaSeparated() {
		Preferences.getInstance().loadPreferences(context);
		String commaSeparatedNumbers = "";
		open();
		Cursor cr = database.query("contacts",
				new String[] { "mobile" }, null, null,
				null, null, null);
		// Each kept number is appended with a comma, e.g. rows 111 and 222 give "111,222,", and
		// the final substring drops the trailing comma to give "111,222"; the user's own number is
		// left out.
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			if (!cr.getString(
					cr.getColumnIndex("mobile"))
					.contains(Preferences.getInstance().phoneNumber))
				commaSeparatedNumbers += cr.getString(cr
						.getColumnIndex("mobile"))
						+ ",";
		}
		cr.close();
		// Nothing collected, so there is no trailing comma to strip.
		if (commaSeparatedNumbers.isEmpty())
			return commaSeparatedNumbers;
		return commaSeparatedNumbers.substring(0,
				commaSeparatedNumbers.length() - 1);

	}

	/**
	 * This is used to insert new contacts in contacts table in batch.
	 */
	public void addContactsInBatch(List<ContactVO> contactList) {

		open();

		String sql = "INSERT INTO contacts VALUES (?,?,?,?);";
		// The statement is compiled once and reused per row; clearBindings resets all four
		// parameters to NULL, so the first column, never bound, is inserted as NULL.
		SQLiteStatement statement = database.compileStatement(sql);
		// All inserts share one transaction; if any step throws, setTransactionSuccessful is
		// skipped and endTransaction rolls every insert back.
		database.beginTransaction();
		try {
			for (int i = 0; i < contactList.size(); i++) {

				// Replace all the spaces and non-digit characters.
				String mobile = contactList.get(i).getMobile()
						.replaceAll("\\s", "").replaceAll("[^\\d]", "");
				// Check if mobile no.s length > 10,, then extract the last 10
				// characters.
				if (mobile.length() > 10) {
					mobile = mobile.substring(mobile.length() - 10);
				}
				// Numbers already in the table are not inserted again, and each new row starts
				// with the N flag.
				if (checkIfContactExists(mobile) == false) {

					statement.clearBindings();
					statement.bindString(2, contactList.get(i).getName());
					statement.bindString(3, mobile);
					statement.bindString(4, "N");
					statement.execute();
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			statement.close();
		}
	}

	/**
	 * This is used to check if number already exists in contacts table.
	 */

	public boolean checkIfContactExists(String phoneNumber) {

		// Goes through the readable database; because of splitNumbers the argument may hold
		// several comma-separated numbers, and the result is true if any of them is stored.
		openRead();
		boolean ifExists = false;
		if (readableDatabase != null) {
			String[] numbers = splitNumbers(phoneNumber);
			// Each number gets its own placeholder, e.g. "111,222" produces "in (?,?)" with two
			// bound arguments.
			Cursor cr = readableDatabase.rawQuery("SELECT * from contacts where mobile in ("
					+ placeholders(numbers.length) + ")", numbers);
			for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
				ifExists = true;
			}
			cr.close();
		}
		return ifExists;

	}

	/**
	 * This is used to get Contact filter info from db
	 */
	public LinkedList<ContactVO> getDBFilterContacts(String searchString) {
		Preferences.getInstance().loadPreferences(context);
		LinkedList<ContactVO> dbContacts = new LinkedList<ContactVO>();
		open();
		// The term is wrapped in % wildcards so any name containing it matches; it is passed as a
		// bound argument, though % or _ inside it still act as LIKE wildcards. No flag filter
		// applies, so app users and invite candidates both come back.
		Cursor cr = database.rawQuery("SELECT * FROM contacts WHERE name LIKE ?", new String[] { "%" + searchString + "%" });

				
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			ContactVO vo = new ContactVO();
			vo.setName(cr.getString(cr
					.getColumnIndex("name")));
			vo.setMobile(cr.getString(cr
					.getColumnIndex("mobile")));
			if (!vo.getMobile().contains(
					Preferences.getInstance().phoneNumber))
				dbContacts.add(vo);
		}
		cr.close();
		return dbContacts;

	}
	
	/**
	 * Sets the is_qrumblebox_user flag for the given comma separated mobile
	 * numbers.
	 * 
	 */

	public boolean updatePhoneContacts(String mobileNumbers) {

		open();
		// Sets the flag to Y for every listed number present in contacts; true is returned whether
		// or not any row matched.
		if (database != null) {
			String[] numbers = splitNumbers(mobileNumbers);
			database.execSQL("UPDATE contacts SET is_qrumblebox_user = 'Y' where mobile in(" + placeholders(numbers.length) + ")", numbers);
		}
		return true;
	}

	/**
	 * Splits on commas, trims each piece and drops empty ones, e.g. " 111, ,222 " gives the two
	 * numbers 111 and 222.
	 */
	private static String[] splitNumbers(String numbers) {
		List<String> list = new LinkedList<String>();
		for (String n : numbers.split(",")) {
			n = n.trim();
			if (!n.isEmpty())
				list.add(n);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Joins count question marks with commas, e.g. 3 gives "?,?,?", matching the length of a
	 * splitNumbers result.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * This is used to insert new Questions in the question table for the quiz
	 * created.
	 */

	public void insertQuestion(JSONArray questionArray, String challengeId,
			String quizId) {

		open();

		// Each question is inserted on its own with no transaction; a missing JSON field in one
		// item skips only that item and the loop continues.
		for (int i = 0; i < questionArray.length(); i++) {
			try {
				ContentValues values = new ContentValues();
				values.put("challenge_id",
						challengeId);
				values.put("subcategory_id",
						questionArray.getJSONObject(i).getString("subCategoryId"));
				values.put("question",
						questionArray.getJSONObject(i).getString("question"));
				values.put("option_1",
						questionArray.getJSONObject(i).getString("option1"));
				values.put("option_2",
						questionArray.getJSONObject(i).getString("option2"));
				values.put("option_3",
						questionArray.getJSONObject(i).getString("option3"));
				values.put("option_4",
						questionArray.getJSONObject(i).getString("option4"));
				values.put("correct_option",
						questionArray.getJSONObject(i).getString("correctOption"));
				values.put("quiz_id", quizId);
				// New questions start ungraded, with score 0 and an empty mark, so neither the Y
				// nor the N count includes them until checkQuestion runs.
				values.put("score", 0);
				values.put("is_marked_correct", "");
				long rowId = database.insert(
						"questiontable", null, values);
				System.out.println(rowId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This is used to insert new Challenge Id in challenge_status table for the challenge
	 * created.
	 */
	public void insertChallengeSyncEntry(String challengeId)
	{
		// Each new challenge starts unsynced with is_synced F; updateChallengeSyncEntry later
		// changes the flag and checkIfChallengeSynced tests it for T.
		open();
		ContentValues values = new ContentValues();
		values.put("challenge_id",
				challengeId);
		values.put("is_synced",
				"F");
		database.insert(
				"challenge_status", null, values);
		
	}

	/**
	 * This is used to set the is_synced flag in challenge_status table for the
	 * given challenge
	 */
	public void updateChallengeSyncEntry(String challengeId,String isSynced)
	{
		open();
		ContentValues values = new ContentValues();
		values.put("is_synced",
				isSynced);
		database.update("challenge_status", values,
				"challenge_id=?",
				new String[] { challengeId });
		
	}
	/**
	 * This is to check if Challenge is_synced flag in challenge_status table is 'T' 
	 */
	public boolean checkIfChallengeSynced(String challengeId) {

		boolean ifChallengeSynced = false;
		open();
		// True when at least one row for the challenge has is_synced T.
		Cursor cr = database.rawQuery("Select * from challenge_status where challenge_id = ?"
				+ " and is_synced='T'", new String[] { challengeId });
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			ifChallengeSynced = true;
		}
		cr.close();
		return ifChallengeSynced;

	}
	
	/**
	 * This is used to get Question info for specific challenge id from db
	 */
	public LinkedList<QuestionVO> getQuestionsForChallenge(String challengeId) {
		open();
		LinkedList<QuestionVO> questionList = new LinkedList<QuestionVO>();
		// The correct option is not copied into the QuestionVO, so answers are judged only through
		// checkQuestion.
		Cursor cr = database.query("questiontable",
				new String[] { "id",
						"question",
						"option_1",
						"option_2",
						"option_3",
						"option_4",
						"correct_option",
						"quiz_id" },
				"challenge_id=?",
				new String[] { challengeId }, null, null, null);
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			QuestionVO vo = new QuestionVO();
			vo.setQuestionId(cr.getString(cr
					.getColumnIndex("id")));
			vo.setQuestion(cr.getString(cr
					.getColumnIndex("question")));
			vo.setOption1(cr.getString(cr
					.getColumnIndex("option_1")));
			vo.setOption2(cr.getString(cr
					.getColumnIndex("option_2")));
			vo.setOption3(cr.getString(cr
					.getColumnIndex("option_3")));
			vo.setOption4(cr.getString(cr
					.getColumnIndex("option_4")));
			vo.setQuizId(cr.getString(cr
					.getColumnIndex("quiz_id")));

			questionList.add(vo);
		}
		cr.close();
		return questionList;

	}

	/**
	 * This is used to check if Question answer is correct or not.
	 */
	public int checkQuestion(String optionId, String questionId, String timerValue) {

		open();
		// Reads the stored correct option for the question, keeps it in correctOption and compares
		// it to optionId exactly.
		Cursor cr = database.query("questiontable",
				new String[] {
						"correct_option"
				}, "id=?",
				new String[] { questionId }, null, null, null);
		cr.moveToFirst();

		correctOption = cr.getString(cr
				.getColumnIndex("correct_option"));
		cr.close();

		// A correct answer stores the timer value as the question's score and marks it Y;
		// timerValue must parse as an integer, e.g. "7" scores 7.
		if (correctOption.equals(optionId)) {

			ContentValues values = new ContentValues();
			values.put("score", Integer.valueOf(timerValue));
			values.put("is_marked_correct", "Y");

			database.update("questiontable", values,
					"id=?",
					new String[] { questionId });
			return 1;

		} else {


			// A wrong answer vibrates the device when the vibration preference is on, then stores
			// score 0 and mark N; the method returns 1 for correct and 0 for wrong.
			Preferences.getInstance().loadPreferences(context);
			if (Preferences.getInstance().isVibrationOn == true) {
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(400);
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(400);
			}
			ContentValues values = new ContentValues();
			values.put("score", 0);
			values.put("is_marked_correct", "N");

			database.update("questiontable", values,
					"id=?",
					new String[] { questionId });
			

			return 0;
		}

	}
	/**
	 * This is used to check correct attempt for specific challenge
	 */
	public String getCorrectAttemptForChallenge(String challengeId) {

		String correctCount = "";
		open();
		// count(*) without grouping yields exactly one row, so the loop runs once and the count is
		// set, e.g. "0" for a challenge with no correct answers.
		Cursor cr = database.rawQuery("Select count(*) from questiontable where challenge_id=?"
				+ " and is_marked_correct='Y'", new String[] { challengeId });
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {

					correctCount = Integer.toString(cr.getInt(0));
			
		}
		cr.close();
		return correctCount;

	}
	
	/**
	 * This is used to get attempt for specific challenge
	 */
	public List<AttemptVO> getAttemptForChallenge(String challengeId) {

		List<AttemptVO> attemptList = new LinkedList<AttemptVO>();
		open();
		Cursor cr = database.rawQuery("Select * from questiontable where challenge_id=?", new String[] { challengeId });
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			AttemptVO vo = new AttemptVO();
			vo.setQuestion(cr.getString(cr
					.getColumnIndex("question")));
			// The stored option letter a to d selects which option text is shown as correct; any
			// other value leaves that text unset.
			if(cr.getString(cr
					.getColumnIndex("correct_option")).equals("a"))
			{
				vo.setCorrectOptionText(cr.getString(cr
						.getColumnIndex("option_1")));
			}
			else if(cr.getString(cr
					.getColumnIndex("correct_option")).equals("b"))
			{
				vo.setCorrectOptionText(cr.getString(cr
						.getColumnIndex("option_2")));	
			}
			else if(cr.getString(cr
					.getColumnIndex("correct_option")).equals("c"))
			{
				vo.setCorrectOptionText(cr.getString(cr
						.getColumnIndex("option_3")));
			}
			else if(cr.getString(cr
					.getColumnIndex("correct_option")).equals("d"))
			{
				vo.setCorrectOptionText(cr.getString(cr
						.getColumnIndex("option_4")));
			}
			vo.setIsMarkedCorrect(cr.getString(cr
					.getColumnIndex("is_marked_correct")));
			attemptList.add(vo);
		}
		cr.close();
		return attemptList;

	}
	
	/**
	 * This is used to check incorrect attempt for specific challenge
	 */
	public String getInCorrectAttemptForChallenge(String challengeId) {

		String incorrectCount = "";
		open();
		// Counts only questions marked N; ungraded questions with an empty mark fall in neither
		// this count nor the correct one.
		Cursor cr = database.rawQuery("Select count(*) from questiontable where challenge_id=?"
				+ " and is_marked_correct='N'", new String[] { challengeId });
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {

					incorrectCount = Integer.toString(cr.getInt(0));
			
		}
		cr.close();
		return incorrectCount;

	}
	
	/**
	 * This is used to check if there is any question associated with specific
	 * challenge
	 */
	public boolean checkIfChallengeQuizExists(String challengeId) {

		boolean isChallengeQuizExists = false;

		open();
		// True if the challenge has at least one stored question.
		Cursor cr = database.query("questiontable",
				new String[] { "id" },
				"challenge_id=?",
				new String[] { challengeId }, null, null, null);
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {
			isChallengeQuizExists = true;
		}
		cr.close();
		return isChallengeQuizExists;

	}
	
	/**
	 * Current score in a challenge
	 */
	public String getCurrentScoreForChallenge(String challengeId) {

		String currentScore = "";
		open();
		// Adds the stored scores, e.g. two correct answers at timer values 7 and 5 plus one wrong
		// answer scoring 0 give "12".
		Cursor cr = database.rawQuery("Select sum(score) as current_score from questiontable where challenge_id=?",
				new String[] { challengeId });
		for (cr.moveToFirst(); !cr.isAfterLast(); cr.moveToNext()) {

					currentScore = Integer.toString(cr.getInt(0));
			
		}
		cr.close();
		return currentScore;

	}
}
