/*
 * Shows the signed-in user's finished challenges in a list. onCreate sets up a custom action bar
 * and calls fetchNotifications, which POSTs the stored userId through the shared Volley queue. A
 * reply whose errorCode is 0 hands its responseObject array to NotificationListAdapter. The
 * adapter builds each row straight from the JSON at that position, marking wins and losses against
 * the same stored userId. The progress bar is shown before the request and hidden again on each
 * path: reply, JSON failure, network error or no connection.
 */
package com.evvorix.qrumblebox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.evvorix.qrumblebox.utils.AppConstants;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.utils.Typefaces;
import com.evvorix.qrumblebox.utils.Utils;
import com.evvorix.qrumblebox.utils.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChallenges extends AppCompatActivity {
	private TextView actionBarTitleTextView;
	private ListView notificationList;
	/**
	 * Replaced by a new adapter on each successful fetch and stays null until the first one.
	 */
	private NotificationListAdapter nAdapter;
	private ProgressBarCircularIndeterminate progressBar;
	/**
	 * Set in onCreate before fetchNotifications runs, so the response callback can pass it to the
	 * adapter, which casts it back to Activity to get an inflater.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_challenges);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF3B3B")));    
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and installed as the custom action bar view, so the title can
        // use its own typeface.
        View v = li.inflate(R.layout.custom_actionbar_layout, null);
        actionBarTitleTextView = (TextView) v.findViewById(R.id.actionBarTitle);
        actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
        actionBarTitleTextView.setText("My Challenges");
        getSupportActionBar().setCustomView(v);
        
        notificationList = (ListView) findViewById(R.id.notificationList);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBarCircularIndeterminate);
        context = MyChallenges.this;
        
		// Called once per creation; coming back to this screen only runs onResume, which does not
		// fetch again.
		fetchNotifications();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		QrumbleboxApplication.getInstance().trackScreenView("My Challenges");
	}
	
	/**
	 * Builds the POST request first, but adds it to the queue only when Utils reports a network;
	 * otherwise the spinner is dropped at once and a toast is shown.
	 */
	private void fetchNotifications() {
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue queue = VolleySingleton.getInstance(MyChallenges.this).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST, AppConstants.SERVER_URL + AppConstants.SUB_URL_GET_COMPLETED_CHALLENGES, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try{
					JSONObject responseObject = new JSONObject(response);
					// A reply without errorCode is ignored: the list keeps its current adapter,
					// which is none on the first load.
					if(responseObject.has("errorCode")){
						if(responseObject.getInt("errorCode")==0){
							JSONArray notificationArray = responseObject.getJSONArray("responseObject");
							// The adapter keeps the JSONArray itself, and rows read their fields
							// from it each time they are drawn.
							nAdapter = new NotificationListAdapter(context, notificationArray);
							notificationList.setAdapter(nAdapter);
						} else {
							Utils.showToast(MyChallenges.this, responseObject.getString("errorMessage"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(MyChallenges.this, AppConstants.MESSAGES.ERROR_FETCHING_DATA_MESSAGE);
				}
				// Runs after both branches and after the catch, so the spinner is cleared whatever
				// the reply contained.
				if (progressBar != null && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyChallenges.this, "Error fetching data, please try again later", Toast.LENGTH_SHORT).show();
				if (progressBar != null && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Preferences.getInstance().loadPreferences(MyChallenges.this);
				Map<String, String> params = new HashMap<>();
				params.put("userId", Preferences.getInstance().userId);
				return params;
			}
		};

		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			queue.add(requestObject);
		} else {
			if (progressBar != null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
	}
	
	/**
	 * Caches one row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class Holder{
		public TextView contest;
		public TextView category;
		public TextView qrumbles;
		private ImageView statusIcon;
		public TextView notificationStatus;
		public Button notificationAction;
		public TextView postedOn;
		
	}
	
	/**
	 * Fills each row directly from the JSONObject at its position in the server array; getCount
	 * follows the array length.
	 */
	private class NotificationListAdapter extends BaseAdapter {
		private Context context;
		private JSONArray notificationArray;
		private LayoutInflater inflater;
		private String opponentName;
		private String opponentId;
		
		public NotificationListAdapter(Context c, JSONArray array){
			this.context = c;
			this.notificationArray = array;
			this.inflater = ((Activity)context).getLayoutInflater();
			// Loads preferences at construction; getView reloads them again before it compares
			// winnerId.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final View rowView;
			Holder h;
			
			// A null convertView means there is no row to recycle, so one is inflated and its
			// children are cached in a new Holder.
			if(convertView == null){
				rowView = inflater.inflate(R.layout.notification_list_item, null);
				h = new Holder();
				h.contest = (TextView) rowView.findViewById(R.id.contestName);
				h.category = (TextView) rowView.findViewById(R.id.categoryChallengedFor);
				h.qrumbles = (TextView) rowView.findViewById(R.id.qrumblesBet);
				h.statusIcon = (ImageView) rowView.findViewById(R.id.statusIcon);
				h.notificationStatus = (TextView) rowView.findViewById(R.id.notificationStatus);
				h.notificationAction = (Button) rowView.findViewById(R.id.notificationAction);
				h.postedOn = (TextView) rowView.findViewById(R.id.postedOn);
				rowView.setTag(h);
			} else{
				rowView = convertView;
				h = (Holder) rowView.getTag();
			}
			try{
				h.notificationAction.setVisibility(View.GONE);
				// A recycled row keeps the last challenge's result unless it is cleared here.
				h.notificationStatus.setText("");
				h.statusIcon.setImageDrawable(null);
				// Shows the plain stake by default; a decided result below overwrites this text.
				h.qrumbles.setText(notificationArray.getJSONObject(position).getString("qrumblesBet") + " qrumbles");
				rowView.findViewById(R.id.postedOnLayout).setVisibility(View.VISIBLE);
				h.contest.setText(Utils.getFirstWordFromString(notificationArray.getJSONObject(position).getString("challengerName")) + " vs " + Utils.getFirstWordFromString(notificationArray.getJSONObject(position).getString("opponentName")));
				h.category.setText(notificationArray.getJSONObject(position).getString("subCategoryName"));
				
				// isAttempted arrives as a string and is compared as text; any value other than
				// "true" or "false" leaves only the stake, the names and the category filled in.
				if(notificationArray.getJSONObject(position).getString("isAttempted").equals("true")){
					Preferences.getInstance().loadPreferences(MyChallenges.this);
					
					h.notificationAction.setVisibility(View.GONE);
					// A winnerId equal to the stored userId doubles the stake: a qrumblesBet of
					// "25" shows "50 qrumbles won".
					if(notificationArray.getJSONObject(position).getString("winnerId").equals(Preferences.getInstance().userId)){
						h.notificationStatus.setText("You won!");
						h.statusIcon.setImageResource(R.drawable.green_tic);
						h.qrumbles.setText(String.valueOf(Integer.parseInt(notificationArray.getJSONObject(position).getString("qrumblesBet")) * 2) + " qrumbles won") ;
					} else if(!notificationArray.getJSONObject(position).getString("winnerId").equals("") && !notificationArray.getJSONObject(position).getString("winnerId").equals("-1")){
						h.notificationStatus.setText("You lost!");
						h.statusIcon.setImageResource(R.drawable.cross_red);
						h.qrumbles.setText(String.valueOf(Integer.parseInt(notificationArray.getJSONObject(position).getString("qrumblesBet"))) + " qrumbles lost");
					}
					
					// Parses the server timestamp with a US locale and reshows it as day, short
					// month, year and 12-hour time; a string that fails to parse leaves postedOn
					// with the text the row had before.
					SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

					Date date;
					try {
						date = serverDateFormat.parse(notificationArray.getJSONObject(position).getString("timeUpdateChallenge"));
						String newString = new SimpleDateFormat("d MMM, yyyy, hh:mm a", Locale.US).format(date);
						h.postedOn.setText(newString);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else if(notificationArray.getJSONObject(position).getString("isAttempted").equals("false")){
					Preferences.getInstance().loadPreferences(MyChallenges.this);
					
					h.notificationAction.setVisibility(View.GONE);
					if(notificationArray.getJSONObject(position).getString("winnerId").equals(Preferences.getInstance().userId)){
						h.notificationStatus.setText("You won!");
						h.statusIcon.setImageResource(R.drawable.green_tic);
						h.qrumbles.setText(String.valueOf(Integer.parseInt(notificationArray.getJSONObject(position).getString("qrumblesBet")) * 2) + " qrumbles won") ;
					} else if(!notificationArray.getJSONObject(position).getString("winnerId").equals("") && !notificationArray.getJSONObject(position).getString("winnerId").equals("-1")){
						h.notificationStatus.setText("You lost!");
						h.statusIcon.setImageResource(R.drawable.cross_red);
						h.qrumbles.setText(String.valueOf(Integer.parseInt(notificationArray.getJSONObject(position).getString("qrumblesBet"))) + " qrumbles lost");
					}
					
					SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					Date date;
					try {
						date = serverDateFormat.parse(notificationArray.getJSONObject(position).getString("timeUpdateChallenge"));
						String newString = new SimpleDateFormat("d MMM, yyyy, hh:mm a").format(date);
						h.postedOn.setText(newString);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} catch(JSONException e){
				e.printStackTrace();
			}
			
			return rowView;
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

}
