/*
 * Shows the current user's challenge invitations and results in a list that is reloaded by a POST
 * to the server carrying the stored userId. fetchNotifications runs when the view is built, on
 * each resume, and on a Handler tick every 10 seconds. Each successful reply replaces the adapter
 * with a new NotificationListAdapter over the returned JSON array. Each row chooses its status
 * text and buttons from its isAttempted, isAccepted, opponentId and winnerId fields. The buttons
 * call acceptInvitation or cancelChallenge, which post to the server and refetch on success, or
 * open ShowQuestions with the challenge details as extras.
 */
package com.evvorix.qrumblebox.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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

public class ReceivedFragment extends Fragment {

	private ListView notificationList;
	/**
	 * Set in onAttach and used for requests, toasts and the adapter; it stays null until the
	 * fragment is attached.
	 */
	private Context context;
	private ProgressBarCircularIndeterminate progressBar;
	private TextView noNotificationText;
	/**
	 * Replaced on each successful fetch.
	 */
	private NotificationListAdapter nAdapter;
	private Handler mHandler;
	/**
	 * Reposts itself on mHandler, so calling removeCallbacks with this same Runnable is the only
	 * way to stop the loop.
	 */
	private Runnable mTicker;

	@Override
	@Deprecated
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored as the Activity so the adapter can cast it back to get a LayoutInflater.
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notification, container,
				false);
		notificationList = (ListView) v.findViewById(R.id.notificationList);
		progressBar = (ProgressBarCircularIndeterminate) v
				.findViewById(R.id.progressBarCircularIndeterminate);
		noNotificationText = (TextView) v
				.findViewById(R.id.noNotificationText);
		// mTicker.run() just below also fetches at once before it schedules the next tick, so
		// building the view sends two requests.
		fetchNotifications();
		mHandler = new Handler();

		// Refresh the invitation list every 10 seconds
		mTicker = new Runnable() {
			@Override
			public void run() {
				fetchNotifications();
				// Reposts through the field rather than this, so the Runnable on the queue is the
				// one that removeCallbacks(mTicker) matches.
				mHandler.postDelayed(mTicker, 10000);
			}
		};

		mTicker.run();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches now so the list is current without waiting for the first tick.
		fetchNotifications();
		// onPause took the ticker off, so the refresh every 10 seconds starts again here.
		mHandler.removeCallbacks(mTicker);
		mHandler.postDelayed(mTicker, 10000);
		QrumbleboxApplication.getInstance().trackScreenView(
				"Received Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		// mHandler is still null if onPause arrives before onCreateView has run.
		if(mHandler!=null)
			mHandler.removeCallbacks(mTicker);
	}

	/**
	 * Posts the challenge and subcategory ids with isAccepted set to true. On errorCode 0 the list
	 * is refetched so the row shows PLAY; otherwise the server's errorMessage is shown as a toast.
	 * A reply that is not JSON, or that lacks errorMessage, raises a JSONException that is only
	 * logged.
	 */
	private void acceptInvitation(final String challengeId,
			final String subCategoryId) {
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue requestQueue = VolleySingleton.getInstance(context)
				.getRequestQueue();
		StringRequest requestObject = new StringRequest(
				Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_ACCEPT_REJECT_CHALLENGE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							printDebugMessage();
							JSONObject jsResult = new JSONObject(response);
							// A missing errorCode counts as a failure, the same as a nonzero one.
							if (jsResult.has("errorCode")
									&& jsResult.getInt("errorCode") == 0) {
								fetchNotifications();
							} else {
								Utils.showToast(context,
										jsResult.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the try, so the spinner is hidden whether or not the reply
						// parsed.
						if (progressBar != null && progressBar.isShown())
							progressBar.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context,
								"Error fetching data, please try again later",
								Toast.LENGTH_SHORT).show();
						if (progressBar.isShown())
							progressBar.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the request body, not when the request
				// object is created.
				Preferences.getInstance().loadPreferences(context);
				Map<String, String> paramsHashMap = new HashMap<String, String>();
				paramsHashMap.put("challengeId", challengeId);
				paramsHashMap.put("isAccepted", "true");
				paramsHashMap.put("subCategoryId", subCategoryId);
				return paramsHashMap;
			}
		};
		// Without a network the request is never queued, so neither listener runs and the spinner
		// has to be hidden here.
		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext()))
			requestQueue.add(requestObject);
		else {
			if (progressBar != null && progressBar.isShown())
				progressBar.setVisibility(View.GONE);
			Utils.showToast(QrumbleboxApplication.getContext(),
					"No internet connection");
		}
	}

	private void printDebugMessage() {
		System.out.println("anc");

	}

	/**
	 * Asks the server for the user's invitations. On errorCode 0 it builds a new adapter from
	 * responseObject and shows the empty-list text when that array has no entries. A nonzero
	 * errorCode leaves the old list in place with no message, and a network error only hides the
	 * spinner.
	 */
	private void fetchNotifications() {
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue requestQueue = VolleySingleton.getInstance(context)
				.getRequestQueue();
		StringRequest requestObject = new StringRequest(
				Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_NOTIFICATIONS_INVITATIONS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsResult = new JSONObject(response);
							if (jsResult.has("errorCode")
									&& jsResult.getInt("errorCode") == 0) {
								JSONArray notificationArray = jsResult
										.getJSONArray("responseObject");
								nAdapter = new NotificationListAdapter(context,
										notificationArray);
								notificationList.setAdapter(nAdapter);
								if (nAdapter.isEmpty())
									noNotificationText.setVisibility(View.VISIBLE);
								else
									noNotificationText.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (progressBar != null && progressBar.isShown())
							progressBar.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						if (progressBar.isShown())
							progressBar.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Preferences.getInstance().loadPreferences(context);
				Map<String, String> paramsHashMap = new HashMap<String, String>();
				// Preferences is reloaded just above, so userId is read at send time.
				paramsHashMap.put("userId", Preferences.getInstance().userId);
				return paramsHashMap;
			}
		};
		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext()))
			requestQueue.add(requestObject);
		else {
			if (progressBar != null && progressBar.isShown())
				progressBar.setVisibility(View.GONE);
			Utils.showToast(QrumbleboxApplication.getContext(),
					"No internet connection");
		}
	}

	/**
	 * Unlike the other two requests, this one does not touch the progress bar. On success it
	 * updates the tapped row through h and then refetches. A failure reply or a Volley error shows
	 * a toast, and a reply that is not JSON is only logged.
	 */
	public void cancelChallenge(final Holder h, final String challengeId) {
		RequestQueue requestQueue = VolleySingleton.getInstance(context)
				.getRequestQueue();
		StringRequest requestObject = new StringRequest(
				Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_CANCEL_CHALLENGE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsResult = new JSONObject(response);
							Preferences.getInstance().loadPreferences(context);
							if (jsResult.has("errorCode")
									&& jsResult.getInt("errorCode") == 0) {
								Utils.showToast(context, "Challenge cancelled");
								// The row changes at once, so its buttons disappear before the
								// refetch replaces the adapter.
								h.notificationStatus
										.setText("Challenge Cancelled!");
								h.notificationAction.setVisibility(View.GONE);
								h.cancelChallenge.setVisibility(View.GONE);
								fetchNotifications();
							} else {
								Utils.showToast(
										context,
										"Error cancelling challenge!");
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
				Map<String, String> paramsHashMap = new HashMap<String, String>();
				paramsHashMap.put("userId", Preferences.getInstance().userId);
				paramsHashMap.put("challengeId", challengeId);
				return paramsHashMap;
			}
		};
		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext()))
			requestQueue.add(requestObject);
		else {
			Utils.showToast(QrumbleboxApplication.getContext(),
					"No internet connection");
		}
	}

	/**
	 * Reads each row straight from the JSON array in getView. getItem returns null and getItemId
	 * returns 0, so rows are addressed only by position.
	 */
	private class NotificationListAdapter extends BaseAdapter {
		private Context context;
		private String opponentId, opponentName;
		private LayoutInflater inflater;
		private JSONArray notificationArray;

		@Override
		public int getCount() {
			// An empty array gives a count of 0, which makes isEmpty true; fetchNotifications uses
			// that to show the empty-list text.
			return notificationArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public NotificationListAdapter(Context c, JSONArray notifications) {
			this.context = c;
			this.notificationArray = notifications;
			// The cast requires the Context to be an Activity; the fragment passes the one it
			// stored in onAttach.
			inflater = ((Activity) context).getLayoutInflater();
			Preferences.getInstance().loadPreferences(c);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder h;
			// Views are recycled: a new view and Holder are made only when convertView is null,
			// and otherwise the Holder in its tag is reused. Whatever a branch below does not set
			// keeps the value left by the row that used the view before.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notification_list_item,
						null);
				h = new Holder();
				h.contest = (TextView) convertView
						.findViewById(R.id.contestName);
				h.category = (TextView) convertView
						.findViewById(R.id.categoryChallengedFor);
				h.qrumbles = (TextView) convertView
						.findViewById(R.id.qrumblesBet);
				h.notificationStatus = (TextView) convertView
						.findViewById(R.id.notificationStatus);
				h.notificationAction = (Button) convertView
						.findViewById(R.id.notificationAction);
				h.cancelChallenge = (Button) convertView
						.findViewById(R.id.cancelChallenge);

				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			try {

				// Each name passes through Utils.getFirstWordFromString before the two are joined
				// with " vs ".
				h.contest
						.setText(Utils.getFirstWordFromString(notificationArray
								.getJSONObject(position).getString(
										"challengerName"))
								+ " vs "
								+ Utils.getFirstWordFromString(notificationArray
										.getJSONObject(position).getString(
												"opponentName")));
				h.contest.setTypeface(Typefaces.getTTF(ReceivedFragment.this.context,
						"Helvetica Neue CE 75 Bold"));
				h.category.setText(notificationArray.getJSONObject(position)
						.getString("subCategoryName"));
				h.qrumbles.setText(notificationArray.getJSONObject(position)
						.getString("qrumblesBet")
						+ " qrumbles");
				// isAttempted is compared with the string "true", while isAccepted below is
				// compared with "0" and "1"; any other value falls through to the next test.
				if (notificationArray.getJSONObject(position)
						.getString("isAttempted").equals("true")) {
					// notificationAction is made visible and then hidden three lines later, so an
					// attempted challenge ends with both buttons gone.
					h.notificationAction.setVisibility(View.VISIBLE);
					h.cancelChallenge.setVisibility(View.GONE);
					Preferences.getInstance().loadPreferences(ReceivedFragment.this.context);
					h.notificationAction.setVisibility(View.GONE);
					// A winnerId equal to the user's id means a win. An empty winnerId or "0"
					// means no winner yet. Any other id means the opponent won.
					if (notificationArray
							.getJSONObject(position)
							.getString("winnerId")
							.equals(Preferences.getInstance().userId))
						h.notificationStatus
								.setText("You won!");
					else if (notificationArray.getJSONObject(position)
							.getString("winnerId").equals("")
							|| notificationArray.getJSONObject(position)
									.getString("winnerId").equals("0"))
						h.notificationStatus
								.setText("Waiting for opponent to play quiz!");
					else
						h.notificationStatus
								.setText("You lost!");
				} else if (notificationArray.getJSONObject(position)
						.getString("isAccepted").equals("0")
						&& notificationArray
								.getJSONObject(position)
								.getString("opponentId")
								.equals(Preferences.getInstance().userId)) {
					h.notificationAction.setVisibility(View.VISIBLE);
					h.cancelChallenge.setVisibility(View.GONE);
					h.notificationStatus
							.setText("Accept invitation to begin quiz!");
					h.notificationAction.setText("ACCEPT");
					// cancelChallenge was hidden above and is shown again here, so it ends
					// visible.
					h.cancelChallenge.setVisibility(View.VISIBLE);
					h.notificationAction.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// position is captured by the listener, so a tap uses the row the
								// view was bound to; binding the view again replaces the listener.
								acceptInvitation(notificationArray
										.getJSONObject(position).getString(
												"challengeId"),
										notificationArray
												.getJSONObject(position)
												.getString("subCategoryId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					h.cancelChallenge
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										cancelChallenge(
												h,
												notificationArray
														.getJSONObject(position)
														.getString(
																"challengeId"));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
				} else if (notificationArray.getJSONObject(position)
						.getString("isAccepted").equals("1")
						&& notificationArray
								.getJSONObject(position)
								.getString("opponentId")
								.equals(Preferences.getInstance().userId)) {
					h.notificationAction.setVisibility(View.VISIBLE);
					h.cancelChallenge.setVisibility(View.GONE);
					h.notificationStatus.setText("Begin Quiz!");
					h.notificationAction.setText("PLAY");
					h.cancelChallenge.setVisibility(View.GONE);
					h.notificationAction.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Starts ShowQuestions with the challenger as the opponent;
							// OPPONENT_MOBILE comes from the row's opponentMobile field.
							Intent i = new Intent(ReceivedFragment.this.context, ShowQuestions.class);
							try {
								// opponentId and opponentName are adapter fields, overwritten on
								// each click just before they are copied into the Intent.
								opponentId = notificationArray
										.getJSONObject(position).getString(
												"challengerId");
								opponentName = notificationArray
										.getJSONObject(position).getString(
												"challengerName");
								i.putExtra("CHALLENGE_ID", notificationArray
										.getJSONObject(position).getString(
												"challengeId"));
								i.putExtra("OPPONENT_ID", opponentId);
								i.putExtra("OPPONENT_NAME", opponentName);
								i.putExtra("SUB_CATEGORY_ID", notificationArray
										.getJSONObject(position).getString(
												"subCategoryId"));
								i.putExtra("OPPONENT_MOBILE", notificationArray
										.getJSONObject(position).getString(
												"opponentMobile"));
								startActivity(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's views in the row's tag, so findViewById runs only when the row is first
	 * inflated.
	 */
	private class Holder {
		public TextView contest;
		public TextView category;
		public TextView qrumbles;
		public TextView notificationStatus;
		public Button notificationAction, cancelChallenge;
	}
}
