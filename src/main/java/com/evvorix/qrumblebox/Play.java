/*
 * Fetches the quiz categories from the server, flattens each category's subcategories into one
 * list and shows them with the category name as a subtitle. A tapped row branches on the SOURCE
 * extra. Without SOURCE=CHALLENGE it opens Challenge carrying the chosen subcategory id, so an
 * opponent is picked next. With it, the opponent's name and number already came in the intent, so
 * after a confirmation dialog it posts a challenge with a fixed bet of 10. Both requests go
 * through the shared Volley queue and show the progress bar while running. A successful challenge
 * ends on Notifications.
 */
package com.evvorix.qrumblebox;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the quiz subcategories. Coming from Challenge (SOURCE=CHALLENGE) the chosen one is sent
 * to that opponent; otherwise Challenge opens to choose the opponent.
 */
public class Play extends AppCompatActivity {

	private TextView actionBarTitleTextView;
	private ListView subCategoryList;
	private ProgressBarCircularIndeterminate progressBar;
	/**
	 * Row data for the list adapter, one map per subcategory with the keys subCategoryId,
	 * subCategoryName and categoryName; the click listener indexes it by list position, so its
	 * order must match the rows shown.
	 */
	private List<Map<String, String>> subCategories = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF3B3B")));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar_layout, null);
		actionBarTitleTextView = (TextView) view.findViewById(R.id.actionBarTitle);
		actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
		actionBarTitleTextView.setText("Play");
		getSupportActionBar().setCustomView(view);

		subCategoryList = (ListView) findViewById(R.id.subCategoryList);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBarCircularIndeterminate);
		subCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps straight into subCategories because the adapter is built from this
				// same list.
				chooseSubCategory(subCategories.get(position).get("subCategoryId"));
			}
		});

		fetchSubCategories();
	}

	@Override
	protected void onResume() {
		super.onResume();
		QrumbleboxApplication.getInstance().trackScreenView("Play");
	}

	private void fetchSubCategories() {
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_CATEGORY_SUBCATEGORY, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonResponse = new JSONObject(response);
					if (jsonResponse.getInt("errorCode") == 0) {
						JSONArray categories = jsonResponse.getJSONArray("responseObject");
						// Cleared before refilling so that a repeated fetch does not append
						// duplicate rows.
						subCategories.clear();
						// Example: two categories with 2 and 3 subcategories give 5 rows in server
						// order, the first two subtitled with the first category's name and the
						// other three with the second's.
						for (int i = 0; i < categories.length(); i++) {
							JSONArray subList = categories.getJSONObject(i).getJSONArray("subCategoryList");
							for (int j = 0; j < subList.length(); j++) {
								Map<String, String> subCategory = new HashMap<String, String>();
								subCategory.put("subCategoryId", subList.getJSONObject(j).getString("subCategoryId"));
								subCategory.put("subCategoryName", subList.getJSONObject(j).getString("subCategoryName"));
								subCategory.put("categoryName", categories.getJSONObject(i).getString("categoryName"));
								subCategories.add(subCategory);
							}
						}
						// simple_list_item_2 shows subCategoryName on the top line and
						// categoryName beneath it.
						subCategoryList.setAdapter(new SimpleAdapter(Play.this, subCategories,
								android.R.layout.simple_list_item_2, new String[] { "subCategoryName", "categoryName" },
								new int[] { android.R.id.text1, android.R.id.text2 }));
					} else {
						Utils.showToast(Play.this, jsonResponse.getString("errorMessage"));
					}
				} catch (JSONException e) {
					// A malformed body or a missing key only logs the stack trace, with no toast,
					// and the code below still hides the bar.
					e.printStackTrace();
				}
				if (progressBar != null && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(Play.this, "Error fetching data, please try again later", Toast.LENGTH_SHORT).show();
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		// The request is queued only when a network is connected; otherwise the bar just shown is
		// hidden again, a toast explains why, and no callback runs.
		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			requestQueue.add(strReq);
		} else {
			if (progressBar != null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
	}

	private void chooseSubCategory(final String subCategoryId) {
		// "CHALLENGE".equals tolerates a missing extra, so any other SOURCE, or none at all, takes
		// the path where the subcategory is picked first.
		if (!"CHALLENGE".equals(getIntent().getStringExtra("SOURCE"))) {
			// Challenge gets SOURCE=PLAY and the subcategory so it can send the challenge once a
			// contact is chosen, and this screen stays on the back stack.
			Intent intent = new Intent(this, Challenge.class);
			intent.putExtra("SOURCE", "PLAY");
			intent.putExtra("SUBCATEGORY_ID", subCategoryId);
			startActivity(intent);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle("QrumbleBox challenge");
		// OPPONENT_CONTACT_NAME, and OPPONENT_CONTACT_NUMBER in getParams below, are read from the
		// intent that opened this screen.
		builder.setMessage("Are you sure you want to challenge " + getIntent().getStringExtra("OPPONENT_CONTACT_NAME") + " ? ");
		// Not cancelable, so the dialog closes only through Yes or No.
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendQrumbleBoxChallenge(subCategoryId);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * subCategoryId is final because the anonymous getParams reads it when the queue builds the
	 * request body.
	 */
	private void sendQrumbleBoxChallenge(final String subCategoryId) {
		progressBar.setVisibility(View.VISIBLE);
		RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_GENERATE_QRUMBLEBOX_CHALLENGE, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonResponse = new JSONObject(response);
					if (jsonResponse.getInt("errorCode") == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(Play.this, R.style.AppCompatAlertDialogStyle);
						builder.setTitle("Qrumbles Frozen!");
						builder.setMessage("Challenge successfully sent. Your 10 qrumbles are frozen for this quiz!");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Play.this, Notifications.class);
								// CLEAR_TOP drops any screens above an existing Notifications in
								// the task, and finish removes this screen as well.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						});
						builder.show();
					} else {
						// A nonzero errorCode, such as too few qrumbles for the bet, shows the
						// server's errorMessage unchanged.
						Utils.showToast(Play.this, jsonResponse.getString("errorMessage"));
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
				Toast.makeText(Play.this, "Error fetching data, please try again later", Toast.LENGTH_SHORT).show();
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Preferences are reloaded so that the userId stored at registration goes out as
				// challengerId.
				Preferences.getInstance().loadPreferences(Play.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("challengerId", Preferences.getInstance().userId);
				params.put("opponentMobile", getIntent().getStringExtra("OPPONENT_CONTACT_NUMBER"));
				// The bet is fixed at 10 qrumbles, which is the figure the success dialog states.
				params.put("qrumblesBet", "10");
				params.put("subCategoryId", subCategoryId);
				return params;
			}
		};

		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			requestQueue.add(strReq);
		} else {
			if (progressBar != null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
			Utils.showToast(QrumbleboxApplication.getContext(), "No internet connection");
		}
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
}
