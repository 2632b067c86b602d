/*
 * Shows the user's sent challenges as a list fetched from the server, refreshes it every 10
 * seconds, and lets the user cancel a pending challenge or start an accepted one. onCreateView
 * binds the views and starts the ticker. fetchNotifications posts the stored userId and, on
 * errorCode 0, swaps in a new NotificationListAdapter over the returned array. getView picks each
 * row's status text and buttons from that row's fields. cancelChallenge posts a challengeId, then
 * on success updates the clicked row's holder and fetches again. context is set in onAttach and
 * must be set before any request or adapter is built.
 */
package com.evvorix.qrumblebox.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.evvorix.qrumblebox.QrumbleboxApplication;
import com.evvorix.qrumblebox.R;
import com.evvorix.qrumblebox.ShowQuestions;
import com.evvorix.qrumblebox.utils.AppConstants;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.utils.Typefaces;
import com.evvorix.qrumblebox.utils.Utils;
import com.evvorix.qrumblebox.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentFragment extends 	Fragment {
	
	private ListView notificationList;
	private ProgressBarCircularIndeterminate progressBar;
	private NotificationListAdapter nAdapter;
	private TextView noNotificationText;
	private Context context;
	private String CHALLENGE_ID;
	private String SUBCATEGORY_ID;
	private Handler mHandler;
	private Runnable mTicker;
	/**
	 * Caches one row's child views in the row's tag so recycled rows skip findViewById;
	 * cancelChallenge gets it so it can update the clicked row directly.
	 */
	private class Holder{
		public Button cancelChallenge;
		public Button notificationAction;
		public TextView contest;
		public TextView category;
		public TextView qrumbles;
		public TextView notificationStatus;
		
	}
	/**
	 * The activity is kept as context because the requests, Preferences and the adapter all use
	 * it, and the adapter casts it back to Activity to get its inflater.
	 */
	@Deprecated
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification, container, false);
		notificationList=(ListView)view.findViewById(R.id.notificationList);
		progressBar=(ProgressBarCircularIndeterminate) view.findViewById(R.id.progressBarCircularIndeterminate);
		noNotificationText=(TextView) view.findViewById(R.id.noNotificationText);
		// This fetch runs first, and mTicker.run() below fetches again at once before scheduling
		// its next run 10 seconds later.
		fetchNotifications();

		// Refresh the list every 10 seconds
		mHandler=new Handler();
		// Each run fetches and then reposts itself on the same handler, so the refresh repeats
		// until removeCallbacks takes it off.
		mTicker= new Runnable() {

			@Override
			public void run() {
				
				fetchNotifications();
				mHandler.postDelayed(mTicker, 10000);
			}
		};
		mTicker.run();
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Taking the ticker off here stops the periodic fetches while the fragment is paused.
		if(mHandler!=null){
			mHandler.removeCallbacks(mTicker);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		fetchNotifications();
		// onPause took the ticker off, so the refresh every 10 seconds starts again here.
		mHandler.removeCallbacks(mTicker);
		mHandler.postDelayed(mTicker, 10000);
		QrumbleboxApplication.getInstance().trackScreenView("Sent Fragment");
	}
	private void fetchNotifications() {
		// The spinner is hidden again on every outcome: a response (after any JSON error), a
		// Volley error, or no network.
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue requestQueue=VolleySingleton.getInstance(context).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST, AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_NOTIFICATIONS_CHALLENGES, new Response.Listener<String>() {
			public void onResponse(String response) {
				JSONObject responseObject;
				try {
					responseObject = new JSONObject(response);
					// Only errorCode 0 replaces the list; any other code or a missing key leaves
					// the previous adapter and its rows on screen.
					if(responseObject.has("errorCode")){
						if(responseObject.getInt("errorCode")==0){
							JSONArray notificationArray=responseObject.getJSONArray("responseObject");
							
							// A fresh adapter is built from the whole array on each successful
							// fetch rather than updating the old one.
							nAdapter=new NotificationListAdapter(context,notificationArray);
							notificationList.setAdapter(nAdapter);
							// isEmpty is true when getCount returns 0, that is, when the server
							// sent an empty array.
							if(nAdapter.isEmpty()){
								noNotificationText.setVisibility(View.VISIBLE);
							}else{
								noNotificationText.setVisibility(View.GONE);
							}
							nAdapter.notifyDataSetChanged();
							
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				
				if(progressBar!=null){
					if(progressBar.isShown()){
						progressBar.setVisibility(View.GONE);
					}
				}
				
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if(progressBar.isShown()){
					progressBar.setVisibility(View.GONE);
				}				
			}
		}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it sends the request, so preferences are reloaded
				// then to pick up the current userId.
				Preferences.getInstance().loadPreferences(context);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", Preferences.getInstance().userId);
				return params;
				
			};
		};
		// With no network the request is never queued, so the listeners above do not run and the
		// spinner is hidden here instead.
		if(Utils.isNetworkAvailable(QrumbleboxApplication.getContext())){
			requestQueue.add(requestObject);
		}else{
			if(progressBar!=null){
				if(progressBar.isShown()){
					progressBar.setVisibility(View.GONE);
				}
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
		
		
	}
	private class NotificationListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private JSONArray notificationArray;
		private Context context;
		private String opponentId;
		private String opponentName;
		public NotificationListAdapter(Context c,JSONArray array) {
			this.context=c;
			this.notificationArray=array;
			// The cast fails unless the context passed in is an Activity.
			this.inflater=((Activity)this.context).getLayoutInflater();
			// Loaded once here so getView can compare winnerId and challengerId against the
			// current userId.
			Preferences.getInstance().loadPreferences(c);
		}
		
		@Override
		public int getCount() {
			return notificationArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder h;
			// A new row is inflated only when the ListView has none to recycle; otherwise the
			// earlier row's holder is reused, so every field set below overwrites what that row
			// showed before.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.notification_list_item, null);
				h=new Holder();
				h.contest=(TextView) convertView.findViewById(R.id.contestName);
				h.category=(TextView) convertView.findViewById(R.id.categoryChallengedFor);
				h.qrumbles=(TextView)convertView.findViewById(R.id.qrumblesBet);
				h.notificationStatus=(TextView)convertView.findViewById(R.id.notificationStatus);
				h.notificationAction=(Button)convertView.findViewById(R.id.notificationAction);
				h.cancelChallenge=(Button)convertView.findViewById(R.id.cancelChallenge);
				convertView.setTag(h);
			}else{
				h=(Holder)convertView.getTag();
			}
			try {
				h.contest.setText(Utils.getFirstWordFromString(this.notificationArray.getJSONObject(position).getString("challengerName"))+" vs "+Utils.getFirstWordFromString(this.notificationArray.getJSONObject(position).getString("opponentName")));
				h.contest.setTypeface(Typefaces.getTTF(SentFragment.this.context, "Helvetica Neue CE 75 Bold"));
				h.category.setText(this.notificationArray.getJSONObject(position).getString("subCategoryName"));
				h.qrumbles.setText(this.notificationArray.getJSONObject(position).getString("qrumblesBet")+" qrumbles");
				
				// For an attempted challenge both buttons end up hidden, because the later GONE
				// overrides the VISIBLE above. The status then follows winnerId: if it equals the
				// user's id the row says won; if it is neither empty nor "0" it says lost; for ""
				// or "0" it says the opponent has not played yet.
				if(this.notificationArray.getJSONObject(position).getString("isAttempted").equals("true")){
					h.notificationAction.setVisibility(View.VISIBLE);
					h.cancelChallenge.setVisibility(View.GONE);
					h.notificationAction.setVisibility(View.GONE);
					if(this.notificationArray.getJSONObject(position).getString("winnerId").equals(Preferences.getInstance().userId)){
						h.notificationStatus.setText("You won!");
						h.cancelChallenge.setVisibility(View.GONE);
					}else if(!this.notificationArray.getJSONObject(position).getString("winnerId").equals("") && !this.notificationArray.getJSONObject(position).getString("winnerId").equals("0")){
						h.notificationStatus.setText("You lost!");
						
					}else{
						h.notificationStatus.setText("Waiting for opponent to play quiz!");
					}
					
				}else{
					
					// For a challenge not yet attempted that the user sent, isAccepted "0" shows a
					// disabled PLAY button with a light red background and the cancel button.
					// isAccepted "1" enables PLAY with a red background and hides cancel. Rows
					// matching neither case keep the text and visibility the recycled view last
					// had.
					if(this.notificationArray.getJSONObject(position).getString("isAccepted").equals("0") && this.notificationArray.getJSONObject(position).getString("challengerId").equals(Preferences.getInstance().userId)){
						h.notificationAction.setVisibility(View.VISIBLE);
						h.cancelChallenge.setVisibility(View.GONE);
						h.notificationStatus.setText("Waiting for acceptance");
						h.notificationAction.setText("PLAY");
						h.notificationAction.setEnabled(false);
						h.cancelChallenge.setVisibility(View.VISIBLE);
						h.notificationAction.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E18686")));
						
					}else if(this.notificationArray.getJSONObject(position).getString("isAccepted").equals("1") && this.notificationArray.getJSONObject(position).getString("challengerId").equals(Preferences.getInstance().userId)){
						h.notificationAction.setVisibility(View.VISIBLE);
						h.cancelChallenge.setVisibility(View.GONE);
						h.notificationStatus.setText("Invitation accepted!");
						h.notificationAction.setText("PLAY");
						h.notificationAction.setEnabled(true);
						h.cancelChallenge.setVisibility(View.GONE);
						h.notificationAction.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0000")));
						
					}
				}
				// These fields are overwritten on every getView call, so they hold the values of
				// the most recently drawn row.
				opponentId=this.notificationArray.getJSONObject(position).getString("opponentId");
				opponentName=this.notificationArray.getJSONObject(position).getString("opponentName");
				// A final copy of the holder lets the dialog's listener pass this row's views to
				// cancelChallenge.
				final Holder holder = h;
				// Listeners are set again on every getView call so that a recycled button acts on
				// its current position and not the one it showed before.
				h.cancelChallenge.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
						builder.setTitle("Cancel Challenge");
						builder.setMessage("DO you want to cancel Challenge?");
						builder.setCancelable(false);
						builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// The challengeId is read from the array when YES is pressed,
									// using the position captured when the row was drawn.
									cancelChallenge(holder,notificationArray.getJSONObject(position).getString("challengeId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}					            
							}
						});
						builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						builder.show();
					}
				});
				// PLAY passes the row's challenge, opponent and subcategory ids, opponent name and
				// mobile to ShowQuestions as extras; while the button is disabled this listener
				// does not fire.
				h.notificationAction.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent showQuestionsIntent = new Intent(SentFragment.this.context,ShowQuestions.class);
						try {
							showQuestionsIntent.putExtra("CHALLENGE_ID", notificationArray.getJSONObject(position).getString("challengeId"));
							showQuestionsIntent.putExtra("OPPONENT_ID", notificationArray.getJSONObject(position).getString("opponentId"));
							showQuestionsIntent.putExtra("OPPONENT_NAME", notificationArray.getJSONObject(position).getString("opponentName"));
							showQuestionsIntent.putExtra("SUB_CATEGORY_ID", notificationArray.getJSONObject(position).getString("subCategoryId"));
							showQuestionsIntent.putExtra("OPPONENT_MOBILE", notificationArray.getJSONObject(position).getString("opponentMobile"));
							startActivity(showQuestionsIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
	}
	/**
	 * Sends the userId and challengeId. On errorCode 0 it marks the row as cancelled, hides both
	 * of its buttons, and fetches again, so the list is then rebuilt from server data. Any other
	 * code, a Volley error or a JSON failure leaves the row unchanged; the first two show an error
	 * toast.
	 */
	public void cancelChallenge(final Holder h,final String challengeId) {
		RequestQueue requestQueue=VolleySingleton.getInstance(context).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST, AppConstants.SERVER_URL + AppConstants.SUB_URL_CANCEL_CHALLENGE, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject responseObject;
				try {
					responseObject = new JSONObject(response);
					Preferences.getInstance().loadPreferences(context);
					if(responseObject.has("errorCode") && responseObject.getInt("errorCode")==0){
						Utils.showToast(context, "Challenge cancelled");
						h.notificationStatus.setText("Challenge Cancelled!");
						h.notificationAction.setVisibility(View.GONE);
						h.cancelChallenge.setVisibility(View.GONE);
						fetchNotifications();
						
						
					}else {
						Utils.showToast(context, "Error cancelling challenge!");

					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(context, "Error cancelling challenge!");
			}
		}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Preferences.getInstance().loadPreferences(context);
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",Preferences.getInstance().userId);
				params.put("challengeId",challengeId);
				return params;
				
			};
		};
		
		// Without network only a toast is shown and the row stays as it was.
		if(Utils.isNetworkAvailable(QrumbleboxApplication.getContext())){
			requestQueue.add(requestObject);
		}else{
			
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
		
		
		
	}
}
