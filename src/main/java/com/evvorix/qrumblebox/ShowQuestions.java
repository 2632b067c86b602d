/*
 * Runs one timed round of a two-player quiz challenge: it loads the challenge's questions from the
 * local DAO store, or first fetches them from the server and stores them, then shows them one at a
 * time with a 10-second countdown each. Each tapped answer is checked through the DAO and reported
 * to the server with the running score, and after a one-second pause moveToNext advances; when a
 * countdown runs out, moveToNext is called with no answer recorded. Before each question appears,
 * the opponent's score for the same number of answered questions is requested, and after the last
 * question the totals are submitted and ShowAnswers is opened. questionCounter, timeLeft and
 * secondsLeft are shared by the timers, the click handler, the pause/resume path and the leave
 * dialog, so a stopped countdown can be rebuilt from the time it had left. Back and the toolbar
 * home button both freeze the countdown and ask whether to leave; leaving tries to post a leave
 * request and closes the screen.
 */
package com.evvorix.qrumblebox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.evvorix.qrumblebox.dao.DAO;
import com.evvorix.qrumblebox.utils.AppConstants;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.utils.Typefaces;
import com.evvorix.qrumblebox.utils.Utils;
import com.evvorix.qrumblebox.utils.VolleySingleton;
import com.evvorix.qrumblebox.vo.QuestionVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four answer buttons, which are registered only once a
 * question list is available.
 */
public class ShowQuestions extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Replaced by a new instance whenever the countdown must continue after a stop, because a
	 * cancelled CountDownTimer cannot resume from its remaining time.
	 */
	private CountDownTimer countDownTimer;
	private TextView question;
	private TextView challengerName;
	private TextView opponentName;
	/**
	 * Answer buttons. Their enabled state also tells isQuestionOpen whether a question is waiting
	 * for an answer.
	 */
	public Button option1;
	public Button option2;
	public Button option3;
	public Button option4;
	private DAO dao;
	/**
	 * Filled from the fetch response and again from each shown question, then sent with every
	 * score request.
	 */
	private String quizId;
	private String challengeId;
	private TextView challengerScore;
	private TextView opponentScore;
	/**
	 * Letter "a" to "d" of the tapped button, matching the letters that dao.getCorrectOption() is
	 * compared with.
	 */
	private String optionId;
	/**
	 * Loaded from the DAO in both start paths, so fetched questions are always read back from
	 * local storage rather than taken straight from the JSON.
	 */
	private LinkedList<QuestionVO> questionList;
	/**
	 * Zero-based index of the current question; moveToNext sets it to questionList.size() after
	 * the last one so that isQuestionOpen turns false.
	 */
	private int questionCounter;
	private ImageView challengerPic;
	private ImageView opponentPic;
	private String opponentId;
	private ProgressBarCircularIndeterminate progressBar;
	private MediaPlayer mMediaPlayer;
	private MediaPlayer rightAnswerTone;
	private MediaPlayer wrongAnswerTone;
	private MediaPlayer quizEndTone;
	private String subCategoryId;
	private String opponentMobile;
	private TextView timer;
	TelephonyManager tManager;

	private TextView questionNumber;
	private RelativeLayout questionandoption;
	/**
	 * Written by the countdown ticks and read when a countdown stopped by a pause or by the leave
	 * dialog is rebuilt.
	 */
	private long timeLeft;      //Time left in ms.
	/**
	 * Last whole second shown on the timer, so the text is redrawn only when the rounded second
	 * changes and not on every 100 ms tick.
	 */
	private long secondsLeft;
	/**
	 * Set in onPause only if a question was open, so onResume restarts a countdown only for an
	 * interrupted question.
	 */
	private boolean isPaused;

	//Support toolbar variables.
	private TextView actionBarTitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the screen, sound players and DAO, then either shows the first stored question or
		// starts a fetch; the first question appears two seconds later through showQuestion.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_questions);
		questionandoption = (RelativeLayout) findViewById(R.id.questionAndOption);
		questionNumber = (TextView) findViewById(R.id.questionNumber);

		//Support toolbar initialisation.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Colours the support toolbar and installs a custom title view set in the Helvetica face.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF3B3B")));
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar_layout, null);
		actionBarTitleTextView = (TextView)v.findViewById(R.id.actionBarTitle);
		actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
		actionBarTitleTextView.setText("Play");
		getSupportActionBar().setCustomView(v);

		//Initialising all music quiz music players.
		mMediaPlayer = new MediaPlayer();
		rightAnswerTone = new MediaPlayer();
		wrongAnswerTone = new MediaPlayer();
		quizEndTone = new MediaPlayer();

		//Setting volume and music file.
		rightAnswerTone = MediaPlayer.create(this, R.raw.right_answer);
		wrongAnswerTone = MediaPlayer.create(this, R.raw.wrong_answer);
		quizEndTone = MediaPlayer.create(this, R.raw.quiz_complete);
		mMediaPlayer = MediaPlayer.create(this, R.raw.bak_ground_music);
		try {
			mMediaPlayer.prepare();
			rightAnswerTone.prepare();
			wrongAnswerTone.prepare();
			quizEndTone.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Background music plays a little louder than the effect tones; all four players use the
		// same level on both channels.
		mMediaPlayer.setVolume(0.11f,0.11f);
		rightAnswerTone.setVolume(0.10f, 0.10f);
		wrongAnswerTone.setVolume(0.10f, 0.10f);
		quizEndTone.setVolume(0.10f, 0.10f);
		// The background track loops until moveToNext stops it after the last question or the
		// leave dialog stops it.
		mMediaPlayer.setLooping(true);

		// Publishes this activity in a static field of DAO.
		DAO.showQuestions = this;
		tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// questionCounter is still 0 here, so the banner reads "Question 1".
		questionNumber.setText("Question " + (questionCounter+1));
		question = (TextView) findViewById(R.id.questionText);
		timer = (TextView) findViewById(R.id.timer);
		timer.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Light"));
		challengerName = (TextView) findViewById(R.id.challengerName);
		opponentName = (TextView) findViewById(R.id.opponentName);
		challengerScore = (TextView) findViewById(R.id.challengerScore);
		opponentScore = (TextView) findViewById(R.id.opponentScore);
		option1 = (Button) findViewById(R.id.option1);
		option2 = (Button) findViewById(R.id.option2);
		option3 = (Button) findViewById(R.id.option3);
		option4 = (Button) findViewById(R.id.option4);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBarCircularIndeterminate);
		challengerPic = (ImageView) findViewById(R.id.challengerProfilePic);
		opponentPic = (ImageView) findViewById(R.id.opponentProfilePic);

		challengerName.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Light"));
		opponentName.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Light"));
		challengerScore.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Light"));
		opponentScore.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Light"));
		option1.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Medium"));
		option2.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Medium"));
		option3.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Medium"));
		option4.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Medium"));
		question.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Medium"));

		// Values from the launching Intent; challengeId keys every DAO lookup and every server
		// request on this screen.
		challengeId = this.getIntent().getExtras().getString("CHALLENGE_ID");
		opponentId = this.getIntent().getExtras().getString("OPPONENT_ID");
		subCategoryId = this.getIntent().getExtras().getString("SUB_CATEGORY_ID");
		opponentMobile = this.getIntent().getExtras().getString("OPPONENT_MOBILE");

		Preferences.getInstance().loadPreferences(this);
		// Only the first word of each player's name is shown.
		challengerName.setText(Utils.getFirstWordFromString(Preferences.getInstance().name));
		opponentName.setText(Utils.getFirstWordFromString(this.getIntent().getExtras().getString("OPPONENT_NAME")));
		Preferences.getInstance().loadPreferences(this);

		// The opponent's first name is written to Preferences as well as shown.
		Preferences.getInstance().opponentName = Utils.getFirstWordFromString(this.getIntent().getExtras().getString("OPPONENT_NAME"));
		Preferences.getInstance().savePreferences(this);

		dao = new DAO(this);


		// A challenge already stored locally is replayed from the database without a network call;
		// otherwise fetchQuestions loads and stores it, and the buttons get their listeners only
		// if that succeeds.
		if(dao.checkIfChallengeQuizExists(challengeId)){
			questionList = dao.getQuestionsForChallenge(challengeId);

			option1.setOnClickListener(this);	
			option2.setOnClickListener(this);
			option3.setOnClickListener(this);
			option4.setOnClickListener(this);

			// The first question, at index 0, appears after showQuestion's two-second delay.
			showQuestion(questionCounter);	
		}

		else{
			fetchQuestions();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button behaves like Back: it freezes the countdown and asks before
		// leaving.
		if(item.getItemId() == android.R.id.home){
			if(countDownTimer != null){
				countDownTimer.cancel();
			}
			cancelQuiz();

			return  true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		cancelQuiz();
	}

	/**
	 * Asks whether to leave. The caller has already cancelled the countdown, so the question stays
	 * frozen while the dialog is shown.
	 */
	private void cancelQuiz(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Cancel Quiz");
		builder.setMessage("Do you want to leave Quiz!!");

		// Not cancelable, so the user must choose YES or NO and the NO path always gets the chance
		// to restart the countdown.
		builder.setCancelable(false);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Preferences.getInstance().loadPreferences(ShowQuestions.this);
				// The music is stopped and released only when it is actually playing with sound
				// switched on.
				if(Preferences.getInstance().isSoundOn) {
					if (mMediaPlayer != null)
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
							mMediaPlayer.release();

						}
				}
				leaveChallenge(challengeId);

			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// NO: resume the frozen question. If no question is open, for example between
				// questions, there is nothing to resume and the pending showQuestion step starts
				// the next countdown itself.
				dialog.cancel();
				if(!isQuestionOpen())
					return;
				countDownTimer.cancel();
				// Continues from the saved remaining time with the same 100 ms tick as the
				// question countdown.
				countDownTimer = new CountDownTimer(timeLeft, 100) {

					public void onTick(long millisUntilFinished) {

						timeLeft = millisUntilFinished;
						// Example: 9,450 ms left rounds to 9 and 9,550 ms rounds to 10, so the
						// text changes only when the rounded second differs from secondsLeft.
						if(Math.round(millisUntilFinished / 1000.0f) != secondsLeft){

							secondsLeft = Math.round(millisUntilFinished / 1000.0f);
							timer.setText("" + secondsLeft);
						}

					}

					// Time ran out after resuming: the question is skipped without recording an
					// answer.
					public void onFinish() {
						moveToNext();

					}
				}.start();

			}
		});
		builder.show();
	}

	/**
	 * Posts a leave request for the current challenge and closes the screen at once, without
	 * waiting for the reply. The id argument is not read; getParams sends the challengeId field.
	 */
	protected void leaveChallenge(String id) {
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = AppConstants.SERVER_URL + AppConstants.SUB_URL_LEAVE_CHALLENGE;

		// Request a string response from the provided URL.
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							JSONObject responseObject = new JSONObject(response);

							Preferences.getInstance().loadPreferences(ShowQuestions.this);
							// An errorCode of 0 means the server accepted the leave; any other
							// code, or a missing one, gives the error toast.
							if (responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {

								Utils.showToast(ShowQuestions.this, "Quiz cancelled!");

							}
							else
							{
								Utils.showToast(ShowQuestions.this, "Error cancelling quiz!");
							}


						} catch (JSONException e) {
							QrumbleboxApplication.getInstance().trackException(e);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(ShowQuestions.this, "Error cancelling quiz!");
			}
		}){ @Override
		protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
		{
			// Volley calls getParams when it builds the request body, so userId is read from
			// Preferences at that moment.
			Preferences.getInstance().loadPreferences(ShowQuestions.this);
			Map<String, String>  params = new HashMap<String, String>();
			params.put("userId", Preferences.getInstance().userId);
			params.put("challengeId",challengeId);
			return params;
		}
		};
		// Without a network the request is never queued, but the screen still closes below.
		if(Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			Utils.showToast(QrumbleboxApplication.getContext(),"No internet connection");
		}
		// Runs in every case, so a reply that arrives later only shows a toast.
		finish();
	}

	/**
	 * Downloads the challenge's questions, stores them through the DAO, reads them back and starts
	 * the first question. The progress spinner is hidden on every outcome.
	 */
	private void fetchQuestions() {

		progressBar.setVisibility(View.VISIBLE);
		// Instantiate the RequestQueue.
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		   String url= AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_QUIZ_DETAILS;	
		// Request a string response from the provided URL.
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					printDebugMessage();
					JSONObject responseObject = new JSONObject(response);

					if (responseObject.has("errorCode")) {
						int errorCode = responseObject.getInt("errorCode");

						if (errorCode == 0) {
							
							// On success the payload sits under "responseObject", holding the
							// "questionList" array and the "quizId".
							JSONArray questionArray = responseObject.getJSONObject("responseObject").getJSONArray("questionList");
							dao = new DAO(ShowQuestions.this);
							quizId = responseObject.getJSONObject("responseObject").getString("quizId");
							// Questions are stored and a sync entry is created before the list is
							// read back, so the order of these calls matters.
							dao.insertQuestion(questionArray,challengeId, quizId);
							dao.insertChallengeSyncEntry(challengeId);
							questionList = dao.getQuestionsForChallenge(challengeId);

							// Listeners are attached only after a successful load, so the buttons
							// stay inert if the fetch fails.
							option1.setOnClickListener(ShowQuestions.this);
                            option2.setOnClickListener(ShowQuestions.this);
                            option3.setOnClickListener(ShowQuestions.this);
                            option4.setOnClickListener(ShowQuestions.this);

							// Background music starts only on this fetch path, and only with sound
							// switched on.
							if(Preferences.getInstance().isSoundOn)
								mMediaPlayer.start();

							showQuestion(questionCounter);							

						} else {
							// A non-zero errorCode shows the server's message; a reply without
							// errorCode shows nothing and the quiz does not start.
							Utils.showToast(ShowQuestions.this, responseObject.getString("errorMessage"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(ShowQuestions.this, AppConstants.MESSAGES.ERROR_FETCHING_DATA_MESSAGE);
				}
				if (progressBar != null && progressBar.isShown()) { 
					progressBar.setVisibility(View.GONE); 
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ShowQuestions.this, "Error fetching data, please try again later", Toast.LENGTH_SHORT).show();
				// Network or HTTP failure: the user is told to retry, and the buttons have no
				// listeners.
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}){ @Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
			{
				Preferences.getInstance().loadPreferences(ShowQuestions.this);

				Map<String, String>  params = new HashMap<String, String>();
				// The challenge id is the only parameter sent.
				params.put("challengeId", challengeId);
				return params;
			}
		};
		// Add the request to the RequestQueue.
		if(Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			if (progressBar != null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
	}

	/**
	 * Sends the final totals for the challenge and, on success, hands over to ShowAnswers.
	 */
	private void submitScore(){
		
		progressBar.setVisibility(View.VISIBLE);
		// Blocks all touches on the window while the request is in flight; every outcome below
		// clears the flag again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		// Instantiate the RequestQueue.
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = AppConstants.SERVER_URL + AppConstants.SUB_URL_SUBMIT_SCORE;
		// Request a string response from the provided URL.
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					printDebugMessage();
					JSONObject responseObject = new JSONObject(response);

					if (responseObject.has("errorCode")) {
						int errorCode = responseObject.getInt("errorCode");

						if (errorCode == 0) {
							// Marks the challenge's sync entry with "T" once the server has
							// accepted the totals.
							dao.updateChallengeSyncEntry(challengeId,"T");
							String score = dao.getCurrentScoreForChallenge(challengeId);
							
							// The challenge id is passed under two keys, "CHALLENGEID" and
							// "KEY_CHALLENGE_ID", together with the player's shown first name.
							Intent answerIntent = new Intent(ShowQuestions.this,ShowAnswers.class);
							answerIntent.putExtra("QUIZID",quizId);
							answerIntent.putExtra("CHALLENGEID",challengeId);
							answerIntent.putExtra("PLAYER_NAME",challengerName.getText().toString());
							answerIntent.putExtra("KEY_CHALLENGE_ID",challengeId);
							answerIntent.putExtra("SUB_CATEGORY_ID",subCategoryId);
							answerIntent.putExtra("OPPONENT_MOBILE",opponentMobile);
							startActivity(answerIntent);
							// This screen is closed so that going back from ShowAnswers does not
							// return to a finished quiz.
							finish();
							
							
						} else {
							Utils.showToast(ShowQuestions.this, responseObject.getString("errorMessage"));
						}
						
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(ShowQuestions.this, AppConstants.MESSAGES.ERROR_FETCHING_DATA_MESSAGE);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
				if (progressBar != null && progressBar.isShown()) { 
					progressBar.setVisibility(View.GONE); 
				}
				// Reached after both success and parse failure, so the window takes touches again
				// either way.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressBar != null && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				Utils.showToast(ShowQuestions.this, AppConstants.MESSAGES.ERROR_FETCHING_DATA_MESSAGE);
			}
		}){ @Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
			{
				Preferences.getInstance().loadPreferences(ShowQuestions.this);

				Map<String, String>  params = new HashMap<String, String>();
				// Correct and incorrect counts and the score come from the DAO when Volley builds
				// the body, so they include every answer recorded before the request is sent.
				params.put("userId", Preferences.getInstance().userId);

				params.put("correct", dao.getCorrectAttemptForChallenge(challengeId));
				params.put("incorrect", dao.getInCorrectAttemptForChallenge(challengeId));
				params.put("score", dao.getCurrentScoreForChallenge(challengeId));
				params.put("quizId", quizId);
				params.put("challengeId", challengeId);
				return params;
			}
		};
		if(Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			if (progressBar != null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
	}	

	/**
	 * Reports the player's running score after one answered question. The reply is only parsed; on
	 * any outcome the spinner is hidden and the touch block is cleared.
	 */
	private void submitQuestionScore(final String questionNumber){
		
		progressBar.setVisibility(View.VISIBLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		// Instantiate the RequestQueue.
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		  String url = AppConstants.SERVER_URL + AppConstants.SUB_URL_SUBMIT_QUESTION_SCORE;
		// Request a string response from the provided URL.
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					printDebugMessage();
					JSONObject responseObject = new JSONObject(response);

					if (responseObject.has("errorCode")) {
						int errorCode = responseObject.getInt("errorCode");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
				if (progressBar != null && progressBar.isShown()) { 
					progressBar.setVisibility(View.GONE); 
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressBar != null && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		}){ @Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
			{
				Preferences.getInstance().loadPreferences(ShowQuestions.this);

				Map<String, String>  params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);

				// The score is read when the body is built, after checkQuestion in onClick has
				// already recorded this answer.
				params.put("score", dao.getCurrentScoreForChallenge(challengeId));
				params.put("quizId", quizId);
				params.put("challengeId", challengeId);
				// Converts the zero-based index to the server's one-based number, for example "0"
				// to "1" for the first question.
				params.put("questionNumber", Integer.parseInt(questionNumber)+1+"");
				return params;
			}
		};
		if(Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			if (progressBar != null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}

	}	

	/**
	 * Fetches the opponent's score at a given question number and shows it next to the player's
	 * score. Failures leave the shown score unchanged.
	 */
	private void getOpponentQuestionScore(final String opponentId, final String questionNumber){
		
		progressBar.setVisibility(View.VISIBLE);
		// Instantiate the RequestQueue.
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		  String url = AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_QUESTION_SCORE;	
		// Request a string response from the provided URL.
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				try {
					printDebugMessage();
					JSONObject responseObject = new JSONObject(response);

					if (responseObject.has("errorCode")) {
						int errorCode = responseObject.getInt("errorCode");

						if (errorCode == 0) {
							
							// The score text comes straight from "responseObject" when errorCode
							// is 0.
							opponentScore.setText(responseObject.getString("responseObject"));
							opponentScore.setTypeface(Typefaces.get(ShowQuestions.this, "HelveticaNeueCE-Light"));
							
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (progressBar != null && progressBar.isShown()) { 
					progressBar.setVisibility(View.GONE); 
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressBar != null && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}){ @Override
			protected Map<String, String> getParams() throws com.android.volley.AuthFailureError
			{
				Preferences.getInstance().loadPreferences(ShowQuestions.this);

				Map<String, String>  params = new HashMap<String, String>();
				params.put("opponentId", opponentId);
				params.put("quizId", quizId);
				params.put("challengeId", challengeId);
				// showQuestion passes the zero-based index of the question about to appear. Since
				// submitQuestionScore sends index + 1, asking at index 2 returns the opponent's
				// score after two answers, the same count the player has made.
				params.put("questionNumber", questionNumber);
				return params;
			}
		};
		if(Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			if (progressBar != null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
	}
	
	private void printDebugMessage() {
		System.out.println("abc");
		
	}

	/**
	 * All four cases do the same steps with a different letter and button: lock the buttons, stop
	 * the countdown, record the answer, report it, colour the result, then move on after one
	 * second.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.option1:
			// All buttons are disabled first so a second tap cannot record another answer; this
			// also makes isQuestionOpen false.
			option1.setEnabled(false);
			option2.setEnabled(false);
			option3.setEnabled(false);
			option4.setEnabled(false);

			optionId = "a";
			// Cancelled before the answer is recorded so the countdown's onFinish cannot also call
			// moveToNext for this question.
			countDownTimer.cancel();
			// The remaining seconds shown on the timer, for example "7", go with the answer;
			// status 1 marks a correct answer.
			int status =dao.checkQuestion(optionId, questionList.get(questionCounter).getQuestionId(),timer.getText().toString());

			// Passes the current zero-based index; submitQuestionScore sends it as a one-based
			// number.
			submitQuestionScore(Integer.toString(questionCounter));

			if(status == 1){
				option1.setBackgroundResource(R.drawable.rectangle_green);
				if(Preferences.getInstance().isSoundOn)
					rightAnswerTone.start();
			}
			else {
				option1.setBackgroundResource(R.drawable.rectangle_red);
				if(Preferences.getInstance().isSoundOn)
					wrongAnswerTone.start();
			}
			// The correct option is painted green in every case, so after a wrong answer the red
			// choice and the green correct one are both visible.
			if (dao.getCorrectOption().equals("a"))
				option1.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("b"))
				option2.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("c"))
				option3.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("d"))
				option4.setBackgroundResource(R.drawable.rectangle_green);

			// Leaves the coloured result on screen for one second before the next question or the
			// final submission.
			new Handler().postDelayed(new Runnable() {


				@Override
				public void run() {


					moveToNext();

				}
			}, 1000);

			// Clears the touch block set by submitQuestionScore straight away, so the window
			// accepts touches again before the server replies.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			break;

		case R.id.option2:
			option1.setEnabled(false);
			option2.setEnabled(false);
			option3.setEnabled(false);
			option4.setEnabled(false);

			// Same steps as the first option, with letter "b".
			optionId = "b";	

			countDownTimer.cancel();
			status =dao.checkQuestion(optionId, questionList.get(questionCounter).getQuestionId(),timer.getText().toString());

			submitQuestionScore(Integer.toString(questionCounter));

			if(status == 1){
				option2.setBackgroundResource(R.drawable.rectangle_green);
				if(Preferences.getInstance().isSoundOn)
					rightAnswerTone.start();
			}
			else{
				option2.setBackgroundResource(R.drawable.rectangle_red);
				if(Preferences.getInstance().isSoundOn)
					wrongAnswerTone.start();

			}
			if (dao.getCorrectOption().equals("a"))
				option1.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("b"))
				option2.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("c"))
				option3.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("d"))
				option4.setBackgroundResource(R.drawable.rectangle_green);


			new Handler().postDelayed(new Runnable() {


				@Override
				public void run() {


					moveToNext();

				}
			}, 1000);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			break;

		case R.id.option3:

			option1.setEnabled(false);
			option2.setEnabled(false);
			option3.setEnabled(false);
			option4.setEnabled(false);

			// Same steps with letter "c"; here the touch block stays until submitQuestionScore's
			// reply or failure clears it.
			optionId = "c";

			countDownTimer.cancel();
			status =dao.checkQuestion(optionId, questionList.get(questionCounter).getQuestionId(),timer.getText().toString());

			submitQuestionScore(Integer.toString(questionCounter));

			if(status == 1){
				option3.setBackgroundResource(R.drawable.rectangle_green);
				if(Preferences.getInstance().isSoundOn)
					rightAnswerTone.start();
			}
			else{
				option3.setBackgroundResource(R.drawable.rectangle_red);
				if(Preferences.getInstance().isSoundOn)
					wrongAnswerTone.start();

			}

			if (dao.getCorrectOption().equals("a"))
				option1.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("b"))
				option2.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("c"))
				option3.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("d"))
				option4.setBackgroundResource(R.drawable.rectangle_green);

			new Handler().postDelayed(new Runnable() {


				@Override
				public void run() {


					moveToNext();

				}
			}, 1000);
			
			break;

		case R.id.option4:

			option1.setEnabled(false);
			option2.setEnabled(false);
			option3.setEnabled(false);
			option4.setEnabled(false);

			// Same steps with letter "d"; the touch block is cleared by submitQuestionScore's
			// reply or failure handling.
			optionId = "d";

			countDownTimer.cancel();
			status =dao.checkQuestion(optionId, questionList.get(questionCounter).getQuestionId(),timer.getText().toString());
			submitQuestionScore(Integer.toString(questionCounter));

			if(status == 1){
				option4.setBackgroundResource(R.drawable.rectangle_green);
				if(Preferences.getInstance().isSoundOn)
					rightAnswerTone.start();
			}
			else{
				option4.setBackgroundResource(R.drawable.rectangle_red);
				if(Preferences.getInstance().isSoundOn)
					wrongAnswerTone.start();

			}

			if (dao.getCorrectOption().equals("a"))
				option1.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("b"))
				option2.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("c"))
				option3.setBackgroundResource(R.drawable.rectangle_green);
			else if (dao.getCorrectOption().equals("d"))
				option4.setBackgroundResource(R.drawable.rectangle_green);

			new Handler().postDelayed(new Runnable() {


				@Override
				public void run() {


					moveToNext();

				}
			}, 1000);

			break;

		default:
			break;

		}



	}

	/**
	 * Shows the question at the given index after a two-second pause. The parameter is final so
	 * the delayed runnable uses the index passed in, which shadows the field of the same name.
	 */
	private void showQuestion(final int questionCounter){

        // The buttons stay disabled until the question text and options are filled in.
        option1.setEnabled(false);
        option2.setEnabled(false);
        option3.setEnabled(false);
        option4.setEnabled(false);

        //Set false for Caps.
		option1.setAllCaps(false);
		option2.setAllCaps(false);
		option3.setAllCaps(false);
		option4.setAllCaps(false);

        // The "Question n" banner is hidden after 1.5 s, half a second before the question
        // appears.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                questionNumber.setVisibility(View.GONE);
            }
        }, 1500);


        //Initialising and starting timer for every question.
        new Handler().postDelayed(new Runnable() {


                    @Override
                    public void run() {

                        // Each question gets a fresh 10-second budget, which pause and
                        // leave-dialog restarts continue from.
                        timeLeft = 10000;
                        timer.setVisibility(View.VISIBLE);
                        // Ten seconds with a 100 ms tick, so the shown second updates within a
                        // tenth of a second of changing.
                        countDownTimer = new CountDownTimer(10000, 100) {

                            public void onTick(long millisUntilFinished) {
                                // timeLeft is saved only when the rounded second changes, so a
                                // restart can give back up to one second: with 8,420 ms left the
                                // last saved value may still be 8,500.
                                if(Math.round(millisUntilFinished / 1000.0f) != secondsLeft){

                                    timeLeft = millisUntilFinished;
                                    secondsLeft = Math.round(millisUntilFinished / 1000.0f);
                                    timer.setText("" + secondsLeft);
                                }

                            }

                            // Time ran out: shows 0 and moves on with no answer recorded and no
                            // per-question score sent.
                            public void onFinish() {
                                timer.setText("0");
                                moveToNext();

                            }
                        };

                        questionandoption.setVisibility(View.VISIBLE);
                        question.setVisibility(View.VISIBLE);
                        option1.setVisibility(View.VISIBLE);
                        option2.setVisibility(View.VISIBLE);
                        option3.setVisibility(View.VISIBLE);
                        option4.setVisibility(View.VISIBLE);


                        // The opponent score is requested before the question text is set; its
                        // reply arrives asynchronously.
                        getOpponentQuestionScore(opponentId, ""+questionCounter);
                        question.setText(questionList.get(questionCounter).getQuestion());
                        question.setTypeface(Typefaces.getTTF(ShowQuestions.this, "Helvetica Neue CE 75 Bold"));
                        option1.setTypeface(Typefaces.get(ShowQuestions.this, "HelveticaNeueCE-Light"));
                        option2.setTypeface(Typefaces.get(ShowQuestions.this, "HelveticaNeueCE-Light"));
                        option3.setTypeface(Typefaces.get(ShowQuestions.this, "HelveticaNeueCE-Light"));
                        option4.setTypeface(Typefaces.get(ShowQuestions.this, "HelveticaNeueCE-Light"));

                        option1.setText(questionList.get(questionCounter).getOption1());
                        option2.setText(questionList.get(questionCounter).getOption2());
                        option3.setText(questionList.get(questionCounter).getOption3());
                        option4.setText(questionList.get(questionCounter).getOption4());

                        // The player's score comes from the DAO, so it includes every answer
                        // recorded so far.
                        challengerScore.setText(dao.getCurrentScoreForChallenge(challengeId));
                        challengerScore.setTypeface(Typefaces.get(ShowQuestions.this, "HelveticaNeueCE-Light"));

                        // quizId is taken from the stored question, which also fills it when the
                        // questions came from the database rather than the server.
                        quizId = questionList.get(questionCounter).getQuizId();

                        // Enabling the buttons opens the question for answers and makes
                        // isQuestionOpen true until a tap or timeout.
                        option1.setEnabled(true);
                        option2.setEnabled(true);
                        option3.setEnabled(true);
                        option4.setEnabled(true);

                        countDownTimer.start();

                    }

                }
                , 2000);

	}		




	@Override
	protected void onPause() {
		super.onPause();
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		isPaused = isQuestionOpen();
	}

	@Override
	protected void onResume() {
		// Counts a screen view on every resume; an interrupted question continues from timeLeft
		// with a new countdown.
		super.onResume();
		QrumbleboxApplication.getInstance().trackScreenView("Show Questions");
		if(isPaused) {
			countDownTimer = new CountDownTimer(timeLeft, 100) {

				public void onTick(long millisUntilFinished) {
					timeLeft = millisUntilFinished;
					if (Math.round(millisUntilFinished / 1000.0f) != secondsLeft) {
						secondsLeft = Math.round(millisUntilFinished / 1000.0f);
						timer.setText("" + secondsLeft);
					}

				}

				public void onFinish() {
					// Time ran out after a resume: moves on without an answer, then shows 0.
					moveToNext();
					timer.setText("0");

				}
			}.start();
			isPaused = false;
		}

	}

	// A question is open while it shows, unanswered, with its timer running (or stopped by a pause
	// or the leave dialog): not while questions load, between questions or after the last one.
	private boolean isQuestionOpen() {
		return questionList != null && questionCounter < questionList.size() && option1.isEnabled();
	}

	//Method to navigate to next question.
	private void moveToNext(){


		// On the last question the quiz ends here instead of showing another one.
		if(questionCounter == questionList.size()-1){

			// Moving the counter past the end closes isQuestionOpen, so a later pause, resume or
			// NO choice cannot restart a countdown.
			questionCounter = questionList.size();
			// Also reached from onFinish, where this countdown has already ended.
			countDownTimer.cancel();
			if(Preferences.getInstance().isSoundOn)
				mMediaPlayer.stop();
			if(Preferences.getInstance().isSoundOn)
				quizEndTone.start();
			// Sends the totals; success opens ShowAnswers and closes this screen.
			submitScore();
		}
		else {

			// Hides the question, resets all buttons to white and shows the next "Question n"
			// banner before showQuestion fills in the next question.
			timer.setVisibility(View.GONE);

			questionandoption.setVisibility(View.GONE);
			question.setVisibility(View.GONE);
			option1.setBackgroundResource(R.drawable.rectangle_white);
			option2.setBackgroundResource(R.drawable.rectangle_white);
			option3.setBackgroundResource(R.drawable.rectangle_white);
			option4.setBackgroundResource(R.drawable.rectangle_white);
			option1.setVisibility(View.GONE);
			option2.setVisibility(View.GONE);
			option3.setVisibility(View.GONE);
			option4.setVisibility(View.GONE);



			// Incremented before the banner so it shows the next question's one-based number, for
			// example index 1 gives "Question 2".
			questionCounter++;

			questionNumber.setVisibility(View.VISIBLE);
			questionNumber.setText("Question "+(questionCounter+1));

			showQuestion(questionCounter);
		}
	}

}
