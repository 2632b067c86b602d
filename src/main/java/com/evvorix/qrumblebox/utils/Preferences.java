/*
 * Keeps the user's session and settings in memory and mirrors them to one private
 * SharedPreferences file. One shared instance exposes public fields. loadPreferences overwrites
 * all of them from the file, and savePreferences writes all of them back. Callers therefore load
 * before reading, change the fields, then save.
 */
package com.evvorix.qrumblebox.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	/**
	 * Name of the backing file. A different name opens a file without the saved keys, so every
	 * field falls back to its default.
	 */
	private String preferenceName = "com.evvorix.qrumblebox";

	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	// ////////////////////////////////////////////////////////////////////////////////////////
	// variable name
	// ////////////////////////////////////////////////////////////////////////////////////////

	public String email;
	public String userId;
	public String userName;
	public String name;
	public String gcmRegistrationId;
	public String opponentName;
	public String opponentScore;
	public String phoneNumber;
	public String profileImageURL;

	// ////////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Key
	// ////////////////////////////////////////////////////////////////////////////////////////

	private String KEY_NAME = "NAME";
	private String KEY_USER_NAME = "USER_NAME";
	private String KEY_OPPONENT_NAME = "OPPONENT_NAME";
	private String KEY_OPPONENT_SCORE = "OPPONENT_SCORE";
	private String KEY_EMAIL = "EMAIL";
	/**
	 * Unlike the other keys, this one contains a space. Saved data is found by this exact text, so
	 * changing it loses the stored image URL.
	 */
	private String KEY_PROFILE_IMAGE_URL = "PROFILE IMAGE";
	private String KEY_PHONE_NUMBER = "PHONE_NUMBER";
	private String KEY_USER_ID = "USER_ID";
	private String KEY_GCM_REGISTRATION = "GCM_REGISTRATION";
	private String IS_SOUND_ON = "IS_SOUND_ON";

	// ////////////////////////////////////////////////////////////////////////////////////////

	private static Preferences instance = null;
	/**
	 * When a key is missing, sound, vibration, first launch and receive-notification default to
	 * true and OTP verified defaults to false. isLoggedIn keeps its current value.
	 */
	public boolean isSoundOn, isVibrationOn, isLoggedIn, isFirstLaunch,
			isOTPVerified, receiveNotification;
	private String IS_VIBRATION_ON = "IS_VIBRATION_ON";

	private String IS_LOGGED_IN = "IS_LOGGED_IN";

	private String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";

	private String IS_OTP_VERIFIED = "IS_OTP_VERIFIED";

	private String RECEIVE_NOTIFICATION = "RECEIVE_NOTIFICATION";

	private Preferences() {
	}

	/**
	 * Singleton instance of Preferences
	 * 
	 * @return Preferences
	 */
	public synchronized static Preferences getInstance() {
		// Creation happens lazily under the class lock, so concurrent first calls still get the
		// same single instance.
		if (instance == null)
			instance = new Preferences();
		return instance;
	}

	/**
	 * Load saved data in preference file
	 * 
	 * @param context
	 */
	public void loadPreferences(Context context) {
		// Each load reopens the file and replaces every field, discarding in-memory changes that
		// were not saved.
		preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		email = preferences.getString(KEY_EMAIL, "");
		userId = preferences.getString(KEY_USER_ID, "");
		userName = preferences.getString(KEY_USER_NAME, "");
		name = preferences.getString(KEY_NAME, "");
		opponentName = preferences.getString(KEY_OPPONENT_NAME, "");
		opponentScore = preferences.getString(KEY_OPPONENT_SCORE, "");
		phoneNumber = preferences.getString(KEY_PHONE_NUMBER, "");
		gcmRegistrationId = preferences.getString(KEY_GCM_REGISTRATION, "");
		profileImageURL = preferences.getString(KEY_PROFILE_IMAGE_URL, "");
		// The default is the field's current value, so a missing key keeps what is in memory; on a
		// new instance that is false.
		isLoggedIn = preferences.getBoolean(IS_LOGGED_IN, isLoggedIn);
		receiveNotification = preferences.getBoolean(RECEIVE_NOTIFICATION,
				true);
		isFirstLaunch = preferences.getBoolean(IS_FIRST_LAUNCH, true);
		isOTPVerified = preferences.getBoolean(IS_OTP_VERIFIED, false);
		isSoundOn = preferences.getBoolean(IS_SOUND_ON, true);
		isVibrationOn = preferences.getBoolean(IS_VIBRATION_ON, true);
	}

	/**
	 * Save data in preference file
	 * 
	 * @param context
	 */

	public void savePreferences(Context context) {
		preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Passing a null string removes its key, so the next load turns that field into an empty
		// string.
		editor.putString(KEY_EMAIL, email);
		editor.putString(KEY_PHONE_NUMBER, phoneNumber);
		editor.putString(KEY_GCM_REGISTRATION, gcmRegistrationId);
		editor.putString(KEY_NAME, name);
		editor.putString(KEY_OPPONENT_NAME, opponentName);
		editor.putString(KEY_OPPONENT_SCORE, opponentScore);
		editor.putString(KEY_PROFILE_IMAGE_URL, profileImageURL);
		editor.putString(KEY_USER_ID, userId);
		editor.putString(KEY_USER_NAME, userName);
		editor.putBoolean(IS_LOGGED_IN, isLoggedIn);
		editor.putBoolean(RECEIVE_NOTIFICATION, receiveNotification);
		editor.putBoolean(IS_FIRST_LAUNCH, isFirstLaunch);
		editor.putBoolean(IS_OTP_VERIFIED, isOTPVerified);
		editor.putBoolean(IS_SOUND_ON, isSoundOn);
		editor.putBoolean(IS_VIBRATION_ON, isVibrationOn);
		// commit writes the file synchronously before returning.
		editor.commit();
	}
}
