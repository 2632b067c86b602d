/*
 * Holds the fixed strings and numbers the app shares: the server base address, endpoint names,
 * intent-extra keys and user-facing messages. Only SERVER_URL runs code, reading one system
 * property when the class is first initialised. Every other field is a compile-time constant.
 */
package com.evvorix.qrumblebox.utils;

/**
 * The class is final and has only static members. SERVER_URL is fixed once at class
 * initialisation, so setting the qrumblebox.server property afterwards does not change it.
 */
public final class AppConstants {

	// Project: scheme, host and port come from the system property qrumblebox.server
	public static final String SERVER_URL = System.getProperty("qrumblebox.server", "http://203.0.113.10:8080") + "/QrumbleBoxServer/rest/service/";

	// GCM Sender ID
	public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Email-id & Password
	public static final String EMAIL = "abc@mail.example";
	public static final String PASSWORD = "*******";

	// Service Urls
	public static final String SUB_URL_REGISTER = "registerUserUpdated";
	/**
	 * Each endpoint name is a bare path segment. SERVER_URL ends with a slash, so joining the two
	 * gives a full address with no doubled or missing separator. For example, SERVER_URL +
	 * SUB_URL_VERIFY_OTP ends in /rest/service/verifyOtpUpdated.
	 */
	public static final String SUB_URL_GENERATE_AND_SEND_OTP = "generateOtpUpdated";
	public static final String SUB_URL_RESEND_OTP = "resendOtpUpdated";
	public static final String SUB_URL_VERIFY_OTP = "verifyOtpUpdated";
	public static final String SUB_URL_UPDATE = "updateProfileUpdated";
	public static final String SUB_URL_UPDATE_USER_PROFILE = "updateUserProfileUpdated";
	public static final String SUB_URL_REDEMPTION_COUNTER = "getUserRedemptionCounterUpdated";
	public static final String SUB_URL_CATEGORY_SUBCATEGORY = "getQuizCategorySubCategoryUpdated";
	public static final String SUB_URL_GET_QRUMBLEBOX_CONTACTS = "checkQrumbleBoxUserContactsUpdated";
	public static final String SUB_URL_GENERATE_QRUMBLEBOX_CHALLENGE = "generateChallengeUpdated";
	public static final String SUB_URL_GET_USER_UNFREEZED_QRUMBLE_BALANCE = "getUserUnfreezedQrumbleBalanceUpdated";
	public static final String SUB_URL_INITIATE_PAYMENT = "initiateBuyQrumblesUpdated";
	public static final String SUB_URL_UPDATE_PAYMENT_STATUS = "updatePaymentStatusUpdated";
	public static final String SUB_URL_APPLY_PROMO = "applyPromoCodeUpdated";
	public static final String SUB_URL_REDEMPTION_OPTIONS = "getRedemptionOptionsUpdated";
	public static final String SUB_URL_REDEEM_QRUMBLES = "redeemQrumblesUpdated";
	public static final String SUB_URL_GET_REDEMPTION_HISTORY = "getRedeemedQrumblesHistoryUpdated";
	public static final String SUB_URL_GET_WINNER_FOR_CHALLENGE = "getChallengeWinnerUpdated";
	public static final String SUB_URL_GET_COMPLETED_CHALLENGES = "getListOfCompletedQuizzesUpdated";
	public static final String SUB_URL_GET_FROZEN_BALANCE = "getUserFreezedQrumbleBalanceUpdated";
	public static final String SUB_URL_GET_NOTIFICATIONS_CHALLENGES = "getListOfChallengesUpdated";
	public static final String SUB_URL_GET_NOTIFICATIONS_INVITATIONS = "getListOfInvitationsUpdated";
	/**
	 * These strings are compile-time constants, so Java copies them into every class that uses
	 * them. A changed value takes effect in those classes only after they are rebuilt.
	 */
	public static final String SUB_URL_GET_ACCEPT_REJECT_CHALLENGE = "acceptOrRejectChallengeUpdated";
	public static final String SUB_URL_CANCEL_CHALLENGE = "cancelAChallengeUpdated";
	public static final String SUB_URL_GET_QUIZ_DETAILS = "getQuizDetailsUpdated";
	public static final String SUB_URL_SUBMIT_QUESTION_SCORE = "submitQuestionScoreUpdated";
	public static final String SUB_URL_GET_QUESTION_SCORE = "getQuestionScoreUpdated";
	public static final String SUB_URL_SUBMIT_SCORE = "submitScoreUpdated";
	public static final String SUB_URL_GET_QUIZ_RESULT_UPDATED = "getQuizResultUpdated";
	public static final String SUB_URL_GET_DEDUCTQRUMBLES = "deductQrumbleForShowAnswerUpdated";
	public static final String SUB_URL_GET_DEDUCTQRUMBLES_FOR_REDEMPTIONBUY = "deductQrumbleForBuyRedemptionUpdated";
	public static final String SUB_URL_LEAVE_CHALLENGE = "forfeitQuizUpdated";
	/**
	 * This constant breaks the SUB_URL_ prefix used by its neighbours, so a search by that prefix
	 * will miss it.
	 */
	public static final String REGISTER_PUSH_NOTIFICATION_SUB_URL = "registerPushNotificationIdUpdated";

	// Keys
	public static final int LONG_TOAST_KEY = 40000;
	/**
	 * The stored value is identical to the constant's name.
	 */
	public static final String INTERESTS_KEY = "INTERESTS_KEY";

	/**
	 * Keys for Intent extras, which the sender and the receiver must spell the same way.
	 * GcmIntentService, for instance, stores the challenge id under CHALLENGE_ID for the
	 * Notifications screen.
	 */
	public final static class INTENT_KEYS {
		public final static String KEY_SCREEN_TITLE = "KEY_SCREEN_TITLE";
		public final static String KEY_USER_EMAIL = "KEY_USER_EMAIL";
		public final static String KEY_USER_NAME = "KEY_USER_NAME";
		public final static String KEY_PROFILE_IMAGE_URL = "KEY_PROFILE_IMAGE_URL";
		public final static String KEY_WEB_URL = "KEY_WEB_URL";
		/**
		 * From here on the string differs from the constant's name, for example
		 * USER_CONTACT_NUMBER for KEY_USER_CONTACT_NUMBER. Renaming a constant is harmless, but
		 * editing its value breaks the match with any code that still uses the old literal.
		 */
		public final static String KEY_USER_CONTACT_NUMBER = "USER_CONTACT_NUMBER";
		public final static String KEY_USER_OPPONENT_NAME = "OPPONENT_CONTACT_NAME";
		public final static String KEY_USER_OPPONENT_NUMBER = "OPPONENT_CONTACT_NUMBER";
		/**
		 * The value carries a KEY_ prefix that the constant's own name lacks.
		 */
		public final static String CHALLENGE_ID = "KEY_CHALLENGE_ID";
	}

	/**
	 * User-facing text kept as plain Java strings rather than Android string resources, so the
	 * resource system does not translate it.
	 */
	public final static class MESSAGES {

		public static final String ENABLE_INTERNET_SETTING_MESSAGE = "No internet connection";
		public static final String ERROR_FETCHING_DATA_MESSAGE = "Error fetching data, please try again later";
		public static final String ERROR_NO_DATA_AVAILABLE_MESSAGE = "No data available";
		public static final String SIGNED_IN_SUCCESS = "is connected now";
		public static final String SIGNED_OUT_SUCCESS = "Signed out successfully";
		public static final String BLANK_COMMENT_SUBMIT = "Blank comment cannot be submitted!";
		/**
		 * The 20-word limit exists here only as message text; nothing in this class checks it.
		 * Both length messages state the same number.
		 */
		public static final String COMMENT_LENGTH_EXCEED_SUBMIT = "Comment exceeding 20 word length limit!";
		public static final String IMPRESSION_SUBMISSION_LENGTH_EXCEED_SUBMIT = "Submission exceeding 20 word length limit!";
		public static final String ENTER_VALID_EMAIL = "Please enter a valid email address";
		public static final String ENTER_VALID_PHONE_NUMBER = "Please enter a valid mobile number";
		public static final String LOGIN_TO_SUBMIT_REVIEW = "Please login to submit review";
		public static final String ADDED_TO_FAVORITES = "Added to favorites";
		public static final String REMOVED_FROM_FAVORITES = "Removed from favorites";
		public static final String INVALID_HOOD_NAME = "Invalid hood name";
		public static final String NO_FIELD_BLANK_MESSAGE = "No field can be left blank";
		public static final String NETWORK_ERROR_MESSAGE = "Network Error, please try again later";
		public static final String NO_DATA_AVAILABLE_MESSAGE = "No new updates available";
	}
}
