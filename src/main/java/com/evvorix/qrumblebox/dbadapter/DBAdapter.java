/*
 * Gives the app one shared helper for the qrumblebox.db SQLite database, built on
 * SQLiteAssetHelper. It also names the tables and columns that other code uses for contacts, quiz
 * questions and challenge sync status. Callers get the single instance with getInstance and then
 * call opendataBase to get a writable connection.
 */
package com.evvorix.qrumblebox.dbadapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DBAdapter extends SQLiteAssetHelper {
	/**
	 * Schema version handed to the helper when it is constructed.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "qrumblebox.db";
	/**
	 * Created on the first getInstance call and returned on every later call, so the Context
	 * passed to later calls is ignored.
	 */
	private static DBAdapter instance;
	/**
	 * Holds the connection from the most recent opendataBase call.
	 */
	private SQLiteDatabase database;

	public static final String TABLE_CONTACTS = "contacts";
	public static final String CONTACTS_NAME_COLUMN = "name";
	public static final String CONTACTS_MOBILE_COLUMN = "mobile";
	public static final String CONTACTS_COLUMN_ID = "id";
	public static final String CONTACTS_IS_QRUMBLEBOX_USER_COLUMN = "is_qrumblebox_user";

	// Question table
	public static final String TABLE_QUESTIONS = "questiontable";
	public static final String QUESTIONTABLE_ID = "id";
	public static final String QUESTIONTABLE_QUESTION = "question";
	public static final String QUESTIONTABLE_CORRECT_OPTION = "correct_option";
	public static final String QUESTIONTABLE_OPTION1 = "option_1";
	public static final String QUESTIONTABLE_OPTION2 = "option_2";
	public static final String QUESTIONTABLE_OPTION3 = "option_3";
	public static final String QUESTIONTABLE_OPTION4 = "option_4";
	public static final String QUESTIONTABLE_SUBCATEGORY_ID = "subcategory_id";
	public static final String QUESTIONTABLE_CHALLENGE_ID = "challenge_id";
	public static final String QUESTIONTABLE_IS_MARKED_CORRECT = "is_marked_correct";
	public static final String QUESTIONTABLE_QUIZ_ID = "quiz_id";
	public static final String QUESTIONTABLE_SCORE = "score";

	// Challenge status table
	public static final String TABLE_CHALLENGE_STATUS = "challenge_status";
	public static final String CHALLENGE_TABLE_CHALLENGE_ID = "challenge_id";
	public static final String CHALLENGE_TABLE_STATUS = "is_synced";

	/**
	 * Private, so instances come only from getInstance; the null argument selects the default
	 * cursor factory.
	 */
	private DBAdapter(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}

	/**
	 * synchronized, so two threads calling at the same time cannot each build a helper.
	 */
	public static synchronized DBAdapter getInstance(Context mContext) {
		if (instance == null) {
			instance = new DBAdapter(mContext);
		}
		return instance;
	}

	/**
	 * Each call asks the helper for a writable connection and stores it in database, replacing any
	 * earlier one.
	 */
	public SQLiteDatabase opendataBase() {
		database = getWritableDatabase();
		return database;
	}
}
