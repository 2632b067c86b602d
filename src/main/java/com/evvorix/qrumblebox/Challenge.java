/*
 * Lets the user challenge or invite phone contacts. onCreate first fills the list from contacts
 * already stored through DAO. checkQrumbleBoxContacts then posts the user's contact numbers to the
 * server and, on success, stores the reply through DAO and rebuilds the list. The adapter shows
 * the contacts DAO returns as app users first, each with a CHALLENGE button, and the rest with an
 * INVITE button that opens a share sheet. What CHALLENGE does depends on source, which comes from
 * the launching intent: from home it opens Play with that opponent, otherwise it asks to confirm
 * and calls sendQrumbleBoxChallenge, which posts the bet and moves on to Notifications.
 */
package com.evvorix.qrumblebox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.evvorix.qrumblebox.vo.ContactVO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Challenge extends AppCompatActivity {

	private DAO dao;
	private ListView challengeList;
	private TextView actionBarTitleTextView;
	private ProgressBarCircularIndeterminate progressBar;
	/**
	 * Either "home" or "play". Set once in onCreate and read by each CHALLENGE button handler.
	 */
	private String source;
	/**
	 * Read from the intent only on the play path. Sent as subCategoryId and passed on to
	 * Notifications.
	 */
	private String subcategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF3B3B")));

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_actionbar_layout, null);
		actionBarTitleTextView = (TextView)view.findViewById(R.id.actionBarTitle);
		actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
		actionBarTitleTextView.setText("Challenge a Friend");

		challengeList = (ListView)findViewById(R.id.challengeList);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBarCircularIndeterminate);
		getSupportActionBar().setCustomView(view);
		dao = new DAO(this);

		// The list is first built from the local database so rows appear before any network reply.
		// checkQrumbleBoxContacts swaps in a new adapter later.
		ChallengeListAdapter adapter = new ChallengeListAdapter(this,dao.getDBContacts(), dao.getDBInviteContacts());
		challengeList.setAdapter(adapter);

		// Any SOURCE other than HOME, compared without regard to case, is treated as play, which
		// also reads SUBCATEGORY_ID.
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("SOURCE").equalsIgnoreCase("HOME")){
			source = "home";
		} else {
			source = "play";
			subcategoryId = getIntent().getExtras().getString("SUBCATEGORY_ID");
		}

		// Called last, after dao, progressBar and source are set, because its callbacks and
		// parameters use them.
		checkQrumbleBoxContacts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		QrumbleboxApplication.getInstance().trackScreenView("Challenge Friend");
	}

	/**
	 * Shows the spinner and posts the user's contact numbers to the server. On errorCode 0 it
	 * saves the reply through DAO and rebuilds the list from the database.
	 */
	protected void checkQrumbleBoxContacts(){
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_QRUMBLEBOX_CONTACTS, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					printDebugMessage();
					JSONObject jsonResponse = new JSONObject(response);
					// A reply with no errorCode, or with a nonzero one, leaves the list as built
					// from the database and shows no message.
					if(jsonResponse.has("errorCode")){
						int errorCode = jsonResponse.getInt("errorCode");
						if(errorCode == 0){
							// The responseObject string goes to DAO unparsed. A fresh adapter is
							// then built from the re-read database lists rather than changing the
							// old one.
							dao.updatePhoneContacts(jsonResponse.getString("responseObject"));
							ChallengeListAdapter adapter = new ChallengeListAdapter(Challenge.this,dao.getDBContacts(), dao.getDBInviteContacts());
							challengeList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch, so the spinner is also hidden when the reply fails
				// to parse.
				if(progressBar != null && progressBar.isShown()){
					progressBar.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(Challenge.this, "Error fetching data, please try again later", Toast.LENGTH_SHORT).show();
				if(progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Preferences.getInstance().loadPreferences(Challenge.this);
				String phoneContacts = dao.getContactMobileInCommaSeparated();
				Map<String, String> params = new HashMap<String, String>();
				params.put("userPhoneContacts", phoneContacts);
				return params;
			}
		};

		// When offline the request is never queued and neither callback runs, so the spinner is
		// hidden here instead.
		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			requestQueue.add(strReq);
		} else {
			if(progressBar != null && progressBar.isShown()){
				progressBar.setVisibility(View.GONE);
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
	}

	private void printDebugMessage() {
		System.out.println("abc");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Posts a challenge for one opponent's number with a fixed bet. On success it shows a dialog
	 * whose OK button opens Notifications and closes this screen.
	 */
	protected void sendQrumbleBoxChallenge(final String opponentMobile){
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GENERATE_QRUMBLEBOX_CHALLENGE, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					printDebugMessage();
					JSONObject jsonResponse = new JSONObject(response);
					if(jsonResponse.has("errorCode")){
						int errorCode = jsonResponse.getInt("errorCode");
						if(errorCode == 0){
							AlertDialog.Builder builder1 = new AlertDialog.Builder(Challenge.this, R.style.AppCompatAlertDialogStyle);
							builder1.setTitle("Qrumbles Frozen!");
							builder1.setMessage("Challenge successfully sent. Your 10 qrumbles are frozen for this quiz!");
							builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Challenge.this, Notifications.class);
									// CLEAR_TOP closes any activities above an existing
									// Notifications in the task. The finish() call below also
									// removes this screen.
									intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK |
											Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("SUBCATEGORY_ID", subcategoryId);
									startActivity(intent);
									finish();
								}
							});
							builder1.show();
						} else {
							// On a nonzero errorCode the server's errorMessage is shown as it was
							// received.
							Utils.showToast(Challenge.this, jsonResponse.getString("errorMessage"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that fails to parse gets a generic message instead of silence.
					Utils.showToast(Challenge.this, AppConstants.MESSAGES.ERROR_FETCHING_DATA_MESSAGE);
				}
				if(progressBar != null && progressBar.isShown()){
					progressBar.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(Challenge.this, "Error fetching data, please try again later", Toast.LENGTH_SHORT).show();
				if(progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Preferences.getInstance().loadPreferences(Challenge.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("challengerId", Preferences.getInstance().userId);
				params.put("opponentMobile", opponentMobile);
				// The bet is fixed at 10, the same number the success dialog tells the user.
				params.put("qrumblesBet", "10");
				params.put("subCategoryId", subcategoryId);
				return params;
			}
		};

		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			requestQueue.add(strReq);
		} else {
			if(progressBar != null && progressBar.isShown()){
				progressBar.setVisibility(View.GONE);
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
	}

	/**
	 * Shows app-user contacts followed by invite-only contacts as one list. combinedList holds
	 * both in that order, so a row's position decides its kind.
	 */
	private class ChallengeListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private LinkedList<ContactVO> list;
		private LinkedList<ContactVO> inviteList;
		private LinkedList<ContactVO> combinedList;
		private Context context;

		public ChallengeListAdapter(Context applicationContext, LinkedList<ContactVO> qrumbleboxContacts, LinkedList<ContactVO> nonQrumbleBoxContacts) {
			context=applicationContext;
			list=qrumbleboxContacts;
			inviteList=nonQrumbleBoxContacts;
			combinedList = new LinkedList<ContactVO>();
			combinedList.addAll(qrumbleboxContacts);
			combinedList.addAll(nonQrumbleBoxContacts);
			mInflater = ((Activity) context).getLayoutInflater();
		}

		@Override
		public int getCount() {
			// Equals the size of combinedList, which was built from both lists. For example, 3 app
			// users and 2 others give 5 rows.
			return list.size()+inviteList.size();
		}

		@Override
		public Object getItem(int position) {
			return combinedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are identified by position, not by id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows reuse the views cached in their Holder tag instead of inflating and
			// looking them up again.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.showcontact, null);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.mobile=(TextView) convertView.findViewById(R.id.number);
				holder.invite = (Button)convertView.findViewById(R.id.invite);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setTypeface(Typefaces.getTTF(Challenge.this, "Helvetica Neue CE 75 Bold"));
			holder.mobile.setTypeface(Typefaces.get(Challenge.this, "HelveticaNeueCE-Light"));
			holder.invite.setTypeface(Typefaces.getTTF(Challenge.this, "Helvetica Neue CE 75 Bold"));

			// Positions below list.size() are app users. With 3 of them, positions 0 to 2 show
			// CHALLENGE and positions 3 and up show INVITE.
			if(position < list.size()){
				holder.invite.setText("CHALLENGE");
				holder.invite.setBackgroundColor(Color.parseColor("#2c3e50"));
				// A new listener is set on every bind, so a recycled row never keeps the previous
				// row's action.
				holder.invite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							QrumbleboxApplication.getInstance().trackEvent("Challenge", "Friend", "User have tried challenging");
						if(source.equals("play")){
							AlertDialog.Builder builder = new AlertDialog.Builder(Challenge.this, R.style.AppCompatAlertDialogStyle);
							builder.setTitle("QrumbleBox challenge");
							// position is final and captured, so the dialog and its Yes handler
							// act on the row that was tapped.
							builder.setMessage("Are you sure you want to challenge "+combinedList.get(position).getName() + " ? ");
							builder.setCancelable(false);
							builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									sendQrumbleBoxChallenge(combinedList.get(position).getMobile());
								}
							});
							builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.show();
						} else {
							Intent intent = new Intent(Challenge.this, Play.class);
							// Here position < list.size(), and list is the front part of
							// combinedList, so this is the same contact the row shows.
							intent.putExtra("OPPONENT_CONTACT_NUMBER", list.get(position).getMobile());
							intent.putExtra("OPPONENT_CONTACT_NAME", list.get(position).getName());
							intent.putExtra("SOURCE", "CHALLENGE");
							startActivity(intent);
						}

					}
				});
			} else {
				holder.invite.setText("INVITE");
				holder.invite.setBackgroundColor(Color.parseColor("#f39c12"));
				holder.invite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Loaded so the referral code in the message is the stored phoneNumber.
						Preferences.getInstance().loadPreferences(Challenge.this);
						Intent sendIntent = new Intent();
						// ACTION_SEND with text/plain lets the system offer any app that accepts
						// shared text.
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Qrumblebox App");
						sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Download Qrumblebox app, challenge friends for some exciting quizzes and win cash. Use referral code "+Preferences.getInstance().phoneNumber +" and get 30 qrumbles in your Qrumblebox wallet. Download here: https://play.google.com/store/apps/details?id=com.evvorix.qrumblebox");
						startActivity(sendIntent);
					}
				});
			}
			// Both kinds of row take their name and number from combinedList at the same position.
			holder.name.setText(combinedList.get(position).getName());
			holder.mobile.setText(combinedList.get(position).getMobile());
			return convertView;
		}
	}

	/**
	 * Caches a row's name, number and button views. It is stored on the row with setTag and read
	 * back when the row is recycled.
	 */
	private class Holder {
		private TextView name;
		private TextView mobile;
		private Button invite;
	}
}
