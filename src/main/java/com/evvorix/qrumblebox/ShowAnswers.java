/*
 * Shows the result of one quiz challenge: the player's and opponent's scores, a win, loss, draw or
 * pending status, and a list of the player's answered questions that is revealed only after a paid
 * deduction succeeds. onCreate binds the views, sends two independent POST requests through the
 * shared Volley queue (one for both scores, kept in playerscore and opponentScore, and one for the
 * winner id), and fills the answer list from the local DAO. The two responses can arrive in either
 * order, so each callback rewrites the score views from whatever the fields hold at that moment.
 * The refresh menu item repeats both fetches without dialogs, and the rematch button posts a new
 * challenge against the same opponent.
 */
package com.evvorix.qrumblebox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.evvorix.qrumblebox.vo.AttemptVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAnswers extends AppCompatActivity {

	private TextView opponentScoreText;
	private TextView challengerNameText;
	private TextView opponentNameText;
	private Button viewAnswers;
	private ListView attemptList;
	private String challengerName;
	private String opponentName;
	/**
	 * Both values come from the launching intent's extras and are used only by rematch, as the
	 * opponent to challenge and the sub-category of the new quiz.
	 */
	private String opponentMobile;
	private String subCategoryId;
	private Button rematch;
	private Button back;
	private TextView finalscore;
	/**
	 * Score strings from the quiz result response, written only by getPlayerScore; they stay null
	 * until it succeeds, so a winner callback that runs first writes empty text into the score
	 * views until the later score response fills them.
	 */
	private String playerscore;
	private String opponentScore;
	private TextView quizStatus;
	private TextView actionBarTitleTextView;
	private ProgressBarCircularIndeterminate progressBar;
	private LinearLayout scoreLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_attempt);

		rematch = (Button) findViewById(R.id.rematch);
		back = (Button) findViewById(R.id.back);
		
		// getExtras() is dereferenced without a check, so the activity must be started with
		// extras; these keys, KEY_CHALLENGE_ID and QUIZID are all read from them later.
		subCategoryId = getIntent().getExtras().getString("SUB_CATEGORY_ID");
		opponentMobile = getIntent().getExtras().getString("OPPONENT_MOBILE");
		
		finalscore = (TextView) findViewById(R.id.finalscore);
		challengerNameText = (TextView) findViewById(R.id.challengerName);
		opponentNameText = (TextView) findViewById(R.id.opponentName);
		opponentScoreText = (TextView) findViewById(R.id.opponentScore);
		quizStatus = (TextView) findViewById(R.id.quizStatus);
		
		viewAnswers = (Button) findViewById(R.id.viewAnswers);
		scoreLayout = (LinearLayout)findViewById(R.id.scoreLayout);
		
		progressBar = (ProgressBarCircularIndeterminate)findViewById(R.id.progressBarCircularIndeterminate);
		
		// The action bar gets an up button, a solid red background, a transparent icon and a
		// custom title view, so the title text can use its own typeface.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#EF3B3B")));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The title layout is inflated with no parent and then installed with setCustomView; it is
		// shown because custom display was enabled just above.
		View v = inflator.inflate(R.layout.custom_actionbar_layout, null);
		actionBarTitleTextView = (TextView) v.findViewById(R.id.actionBarTitle);
		actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
		actionBarTitleTextView.setText("Quiz Result");
		getSupportActionBar().setCustomView(v);

		// The score request is queued before the winner request below, but Volley can deliver the
		// responses in either order, which is why both callbacks write the score views.
		getPlayerScore();
		rematch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rematch(opponentMobile);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShowAnswers.this, Home.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});

		challengerNameText.setText(Utils.getFirstWordFromString(Preferences
				.getInstance().name));
		// Preferences are reloaded here, so opponentName is read from freshly loaded values.
		Preferences.getInstance().loadPreferences(ShowAnswers.this);

		opponentNameText.setText(Preferences.getInstance().opponentName);

		getWinnerForChallenge();

		viewAnswers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				viewAnswersPopup();
			}
		});

		attemptList = (ListView) findViewById(R.id.questionAttemptList);

		// The attempt list is read synchronously from local storage for this challenge id;
		// deductQrumbles is what makes the list visible.
		DAO dao = new DAO(ShowAnswers.this);
		AttemptListAdapter adapter = new AttemptListAdapter(ShowAnswers.this,
				dao.getAttemptForChallenge(getIntent().getExtras().getString(
						"KEY_CHALLENGE_ID")));
		attemptList.setAdapter(adapter);

	}

	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The screen view is reported on every resume, not only on the first creation.
	    QrumbleboxApplication.getInstance().trackScreenView("Show Answers");
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only "Yes" starts the charge, and
	 * "No" just closes it.
	 */
	protected void viewAnswersPopup() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(ShowAnswers.this, R.style.AppCompatAlertDialogStyle);
		builder1.setTitle("QrumbleBox challenge");
		builder1.setMessage("5 qrumbles will be charged for showing the answers. Continue ?");
		builder1.setCancelable(false);
		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Deduct qrumble for showing the answers
						deductQrumbles();

					}
				});

		builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}

		});
		builder1.show();
	}

	/**
	 * Posts the user id to the deduction endpoint; a response with errorCode 0 hides the button
	 * and shows the answer list, and any other parsed response shows the balance toast instead.
	 */
	protected void deductQrumbles() {
		RequestQueue queue = VolleySingleton.getInstance(ShowAnswers.this).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_DEDUCTQRUMBLES,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							Preferences.getInstance().loadPreferences(
									ShowAnswers.this); 
							
							// A missing errorCode and a nonzero one are handled the same way, so
							// the answers stay hidden unless the server explicitly reports 0.
							if (responseObject.has("errorCode") &&
									responseObject.getInt("errorCode") == 0) {
							
								viewAnswers.setVisibility(View.GONE);
								attemptList.setVisibility(View.VISIBLE);
								Utils.showToast(ShowAnswers.this,"5 Qrumbles deducted!");
							} else {
								Utils.showToast(ShowAnswers.this,"Insufficient balance!");
							}

						} catch (JSONException e) {
							// A body that is not valid JSON is only printed, and the screen stays
							// unchanged.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley calls getParams when it builds the request body after the request is
				// queued, so reloading here sends the user id as stored at send time.
				Preferences.getInstance().loadPreferences(ShowAnswers.this);

				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);
				return params;
			}

		};

		// When there is no network the request object is never queued and is simply dropped.
		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}

	}

	/**
	 * Shows the spinner and posts a new challenge with a fixed bet of "10" against the same
	 * opponent and sub-category; every path (parsed response, JSON failure, network error,
	 * offline) hides the spinner again.
	 */
	protected void rematch(final String opponentMobile) {
		progressBar.setVisibility(View.VISIBLE);

		RequestQueue queue = VolleySingleton.getInstance(ShowAnswers.this).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GENERATE_QRUMBLEBOX_CHALLENGE,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);

							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {

								AlertDialog.Builder builder = new AlertDialog.Builder(ShowAnswers.this, R.style.AppCompatAlertDialogStyle);
								builder.setTitle("Qrumbles Frozen!");
								builder.setMessage("Challenge successfully sent. Your 10 qrumbles are freezed for this quiz!");

								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										
										// Send the contestant to Notifications screen.
										Intent intent = new Intent(ShowAnswers.this,Notifications.class);
										// NEW_TASK together with CLEAR_TOP brings up Notifications
										// and removes activities above it, and finish() removes
										// this screen as well.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								});

								builder.show();

							} else {
								// If the failure response has no errorMessage, getString throws,
								// the catch below only prints it, and no toast appears.
								Utils.showToast(ShowAnswers.this, responseObject.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after the try block, so the spinner is also hidden when
						// parsing fails.
						if(progressBar!=null && progressBar.isShown()) {
							progressBar.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ShowAnswers.this,
								"Error fetching data, please try again later",
								Toast.LENGTH_SHORT).show();
						if(progressBar.isShown()) {
							progressBar.setVisibility(View.GONE);
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Preferences.getInstance().loadPreferences(ShowAnswers.this);

				Map<String, String> params = new HashMap<String, String>();
				params.put("challengerId", Preferences.getInstance().userId);
				params.put("opponentMobile", opponentMobile);
				params.put("qrumblesBet", "10");
				params.put("subCategoryId", subCategoryId);
				return params;
			}
		};
		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			if(progressBar!=null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
	}

	/**
	 * Reads the winner id as a string from responseObject and chooses the outcome: "0" means the
	 * opponent has not finished, the player's own userId means a win, "-1" means a draw, and any
	 * other value means a loss. For example, with userId "42", "42" shows the win dialog, "17" the
	 * loss dialog and "-1" the draw dialog.
	 */
	protected void getWinnerForChallenge() {

		// Check who is the winner in the challenge and show the result

		RequestQueue queue = VolleySingleton.getInstance(ShowAnswers.this).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_WINNER_FOR_CHALLENGE,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							// Preferences are reloaded before userId is compared below, so the
							// comparison uses the stored id.
							Preferences.getInstance().loadPreferences(ShowAnswers.this); 
							// A nonzero or missing errorCode falls through silently, leaving the
							// status and score views as they were.
							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {
								if (responseObject.getString("responseObject").equals("0")) {
										
									// Set players score to his TextView
									opponentScoreText.setText("-");
									// The opponent score is set to "-" in the pending case, and
									// getPlayerScore checks for exactly that text so it won't
									// replace it with a real score.
									finalscore.setText(playerscore);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(ShowAnswers.this, R.style.AppCompatAlertDialogStyle);
									builder.setTitle("Quiz result pending");
									builder.setMessage("Your opponent is yet to complete the quiz!");

									builder.setPositiveButton("OK", null);
									builder.setCancelable(false);
									builder.show();
									quizStatus.setText("Opponent is yet to complete the quiz!");
									// Pending text uses black at 14sp, while each final outcome
									// uses a bold typeface.
									quizStatus.setTextColor(ShowAnswers.this.getResources().getColor(R.color.black)); 
									quizStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								
								} else if (responseObject
										.getString("responseObject").equals(
												Preferences.getInstance().userId)) {
									
									// Set players score to his TextView
									opponentScoreText.setText(opponentScore);
									finalscore.setText(playerscore);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(ShowAnswers.this, R.style.AppCompatAlertDialogStyle);
									builder.setTitle("You win! Congratulations!");
									builder.setMessage("You have got 20 qrumbles"
											+ " for winning this quiz!");

									builder.setPositiveButton("OK", null);
									builder.setCancelable(false);
									builder.show();
									quizStatus.setText("You won!");
									quizStatus.setTextColor(ShowAnswers.this.getResources().getColor(R.color.red)); 
									quizStatus.setTypeface(null, Typeface.BOLD);

								} else if (!responseObject
										.getString("responseObject").equals(
												Preferences.getInstance().userId)
										&& !responseObject
												.getString("responseObject")
												.equals("-1")) {
											
									// Set players score to his TextView
									opponentScoreText.setText(opponentScore);
									finalscore.setText(playerscore);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(ShowAnswers.this, R.style.AppCompatAlertDialogStyle);
									builder.setTitle("You lost!");
									builder.setMessage("You lose 10 qrumbles"
											+ " for losing this quiz!");

									builder.setPositiveButton("OK", null);
									builder.setCancelable(false);
									builder.show();
									quizStatus.setText("You lost!");
									quizStatus.setTextColor(ShowAnswers.this.getResources().getColor(R.color.black)); 
									quizStatus.setTypeface(null, Typeface.BOLD);
											
								} else if (responseObject
										.getString("responseObject").equals(
												"-1")) {
										
									// Set players score to his TextView
									opponentScoreText.setText(opponentScore);
									finalscore.setText(playerscore);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(ShowAnswers.this, R.style.AppCompatAlertDialogStyle);
									builder.setTitle("It's a draw");
									builder.setMessage("10 qrumbles will be credited back to your account.");

									builder.setPositiveButton("OK", null);
									builder.setCancelable(false);
									builder.show();
									quizStatus.setText("It's a draw!");
									quizStatus.setTextColor(ShowAnswers.this.getResources().getColor(R.color.black)); 
									quizStatus.setTypeface(null, Typeface.BOLD);
									
												
								}
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(ShowAnswers.this, AppConstants.MESSAGES.ERROR_FETCHING_DATA_MESSAGE);
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Preferences.getInstance().loadPreferences(ShowAnswers.this);

				Map<String, String> params = new HashMap<String, String>();
				// The challenge id comes from the same intent extra that the DAO query in onCreate
				// uses.
				params.put("challengeId", getIntent().getExtras()
						.getString("KEY_CHALLENGE_ID"));
				return params;
			}
		};

		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			Utils.showToast(QrumbleboxApplication.getContext(),
					"No internet connection");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_attempt, menu);
		return true;

	}

	/**
	 * Up navigation does what the back button does: it returns to Home with CLEAR_TOP and finishes
	 * this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			
				Intent i = new Intent(this, Home.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			return true;
			
		// This case has no return, so control continues into default and the method returns the
		// superclass result after both refresh requests are queued.
		case R.id.refresh:
			getPlayerScore();
			refreshWinnerForChallenge();
        default:
            return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Shows the spinner and posts quizId, userId and challengeId; on errorCode 0 it stores
	 * yourScore and opponentScore from the nested responseObject and writes them to the score
	 * views.
	 */
	protected void getPlayerScore() {
		
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue queue = VolleySingleton.getInstance(ShowAnswers.this)
				.getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_QUIZ_RESULT_UPDATED,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {

								// If responseObject or either score key is missing, getJSONObject
								// or getString throws before the fields are set, so they keep
								// their earlier values.
								playerscore = responseObject
										.getJSONObject("responseObject")
										.getString("yourScore");
								
								opponentScore = responseObject
										.getJSONObject("responseObject")
										.getString("opponentScore");

								// The winner's answer may have come first, before these scores.
								finalscore.setText(playerscore);
								// Any text other than "-", including the empty text left by a null
								// score, is replaced, so the opponent score appears unless the
								// pending case already marked it hidden.
								if (!opponentScoreText.getText().toString().equals("-"))
									opponentScoreText.setText(opponentScore);
						
								
							} else {

								Utils.showToast(
										ShowAnswers.this,
										responseObject.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The spinner is hidden after every parsed or unparsable response, since
						// this runs outside the try block.
						if(progressBar!=null){
							if(progressBar.isShown()) {
								progressBar.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ShowAnswers.this,
								"Error fetching data, please try again later",
								Toast.LENGTH_SHORT).show();
						if(progressBar.isShown()) {
							progressBar.setVisibility(View.GONE);
							}
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {

				Preferences.getInstance().loadPreferences(ShowAnswers.this);

				Map<String, String> params = new HashMap<String, String>();
				params.put("quizId", getIntent().getExtras().getString("QUIZID"));
				params.put("userId", Preferences.getInstance().userId);
				params.put("challengeId", getIntent().getExtras().getString("KEY_CHALLENGE_ID"));
				return params;
			}
		};

		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			if(progressBar!=null){
				if(progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
			Utils.showToast(QrumbleboxApplication.getContext(),
					"No internet connection");
		}


	}
	
	/**
	 * Uses the same request and the same winner-id mapping as getWinnerForChallenge but shows no
	 * dialogs; it only updates the score and status views, so a refresh does not show the result
	 * popup again.
	 */
	protected void refreshWinnerForChallenge() {

		RequestQueue queue = VolleySingleton.getInstance(ShowAnswers.this).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_WINNER_FOR_CHALLENGE,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							Preferences.getInstance().loadPreferences(ShowAnswers.this); 
							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {
								if (responseObject.getString("responseObject").equals("0")) {
										
									// Set players score to his TextView
									opponentScoreText.setText("-");
									finalscore.setText(playerscore);
									quizStatus.setText("Opponent is yet to complete the quiz!");
									quizStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								
								} else if (responseObject
										.getString("responseObject").equals(
												Preferences.getInstance().userId)) {
									
									// Set players score to his TextView
									opponentScoreText.setText(opponentScore);
									finalscore.setText(playerscore);
									
									quizStatus.setText("You won!");
									// The final outcomes are set to 30sp here while pending uses
									// 14sp; the text color is left as it already was.
									quizStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
									quizStatus.setTypeface(null, Typeface.BOLD);

								} else if (!responseObject
										.getString("responseObject").equals(
												Preferences.getInstance().userId)
										&& !responseObject
												.getString("responseObject")
												.equals("-1")) {
											
									// Set players score to his TextView
									opponentScoreText.setText(opponentScore);
									finalscore.setText(playerscore);
									
									quizStatus.setText("You lost!");
									quizStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
									quizStatus.setTypeface(null, Typeface.BOLD);
											
								} else if (responseObject
										.getString("responseObject").equals(
												"-1")) {
										
									// Set players score to his TextView
									opponentScoreText.setText(opponentScore);
									finalscore.setText(playerscore);
									
									quizStatus.setText("It's a draw!");
									quizStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
									quizStatus.setTypeface(null, Typeface.BOLD);
										
												
								}
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(ShowAnswers.this, AppConstants.MESSAGES.ERROR_FETCHING_DATA_MESSAGE);
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Preferences.getInstance().loadPreferences(ShowAnswers.this);

				Map<String, String> params = new HashMap<String, String>();
				params.put("challengeId", getIntent().getExtras()
						.getString("KEY_CHALLENGE_ID"));
				return params;
			}
		};

		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			Utils.showToast(QrumbleboxApplication.getContext(),
					"No internet connection");
		}

	}
	

	/**
	 * Adapts the stored attempts for one challenge to list rows; the list passed in must not be
	 * null, since getCount reads its size directly.
	 */
	private class AttemptListAdapter extends BaseAdapter {

		private List<AttemptVO> attemptedQuestionList;

		public AttemptListAdapter(Context context,
				List<AttemptVO> questions) {

			attemptedQuestionList = questions;

		}

		@Override
		public int getCount() {
			return attemptedQuestionList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the Holder stored in the view tag, so findViewById runs
		 * only once for each newly inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.attempt_list_item, null);
				holder.question = (TextView) convertView.findViewById(R.id.attemptedQuestionText);
				holder.optionMarked = (TextView) convertView.findViewById(R.id.attemptedQuestionMarkedOption);
				holder.correctOption = (TextView) convertView.findViewById(R.id.attemptedQuestionCorrectOption);
				holder.questionStatus = (ImageView) convertView.findViewById(R.id.attemptStatus);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.question.setText("Ques. " + attemptedQuestionList.get(position).getQuestion());
			holder.correctOption.setText("Ans: " + attemptedQuestionList.get(position).getCorrectOptionText());

			// The status icon comes from the marked-correct flag: "N" shows a red cross, an empty
			// string shows nothing, and any other value, for example "Y", shows a green tick.
			if (attemptedQuestionList.get(position).getIsMarkedCorrect().equals("N")) {
				holder.questionStatus.setImageResource(R.drawable.cross_red);
			} else if (attemptedQuestionList.get(position).getIsMarkedCorrect().equals("")) {
				holder.questionStatus.setImageResource(android.R.color.transparent);
			} else {
				holder.questionStatus.setImageResource(R.drawable.green_tic);
			}
			
			return convertView;
		}

		/**
		 * Caches the child views found when a row is first inflated, so getView can refill a
		 * recycled row without searching it again.
		 */
		private class Holder {
			private TextView question;
			private TextView optionMarked;
			private TextView correctOption;
			private ImageView questionStatus;

		}

	}

}
