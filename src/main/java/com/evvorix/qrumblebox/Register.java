/*
 * Collects a name and a mobile number, checks them locally and posts them to the registration
 * endpoint. On errorCode 0 it stores the returned userId, the name, the last ten digits of the
 * number and the logged-in flag in Preferences, then opens Home, whose login check now passes. A
 * server error shows the server's own message, while a network failure or no connection shows a
 * fixed message from AppConstants.
 */
package com.evvorix.qrumblebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.qrumblebox.utils.AppConstants;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.utils.Typefaces;
import com.evvorix.qrumblebox.utils.Utils;
import com.evvorix.qrumblebox.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user with a name and mobile number, and keeps the userId the server gives.
 */
public class Register extends AppCompatActivity {

	private TextView actionBarTitleTextView;
	private EditText name;
	private EditText mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF3B3B")));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar_layout, null);
		actionBarTitleTextView = (TextView) v.findViewById(R.id.actionBarTitle);
		actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
		actionBarTitleTextView.setText("Register");
		getSupportActionBar().setCustomView(v);

		name = (EditText) findViewById(R.id.registerName);
		mobile = (EditText) findViewById(R.id.registerMobile);
		findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		// The name is trimmed, and the number keeps only its digits, so "+91 98765-43210" becomes
		// "919876543210".
		final String userName = name.getText().toString().trim();
		final String digits = mobile.getText().toString().replaceAll("[^\\d]", "");
		// The blank check looks at the raw field rather than at digits, so input with no digits at
		// all passes here and is then stopped by the length check.
		if (userName.isEmpty() || mobile.getText().toString().trim().isEmpty()) {
			Utils.showToast(this, AppConstants.MESSAGES.NO_FIELD_BLANK_MESSAGE);
			return;
		}
		// Fewer than ten digits is rejected; more are allowed, for example a country prefix.
		if (digits.length() < 10) {
			Utils.showToast(this, AppConstants.MESSAGES.ENTER_VALID_PHONE_NUMBER);
			return;
		}
		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConstants.SERVER_URL + AppConstants.SUB_URL_REGISTER, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonResponse = new JSONObject(response);
					if (jsonResponse.getInt("errorCode") == 0) {
						Preferences.getInstance().loadPreferences(Register.this);
						// responseObject holds the new userId as a string; Play later sends it as
						// challengerId.
						Preferences.getInstance().userId = jsonResponse.getString("responseObject");
						Preferences.getInstance().name = userName;
						// Keeps only the last ten digits: "919876543210" is stored as
						// "9876543210", while the server was sent all twelve.
						Preferences.getInstance().phoneNumber = digits.substring(digits.length() - 10);
						Preferences.getInstance().isLoggedIn = true;
						Preferences.getInstance().savePreferences(Register.this);
						startActivity(new Intent(Register.this, Home.class));
						// finish removes Register, so back from Home does not return here.
						finish();
					} else {
						Utils.showToast(Register.this, jsonResponse.getString("errorMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.showToast(Register.this, AppConstants.MESSAGES.NETWORK_ERROR_MESSAGE);
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", userName);
				// The server gets every digit, including any prefix, not the ten-digit form stored
				// locally.
				params.put("mobile", digits);
				return params;
			}
		};

		if (Utils.isNetworkAvailable(QrumbleboxApplication.getContext())) {
			VolleySingleton.getInstance(this).getRequestQueue().add(strReq);
		} else {
			Utils.showToast(QrumbleboxApplication.getContext(), AppConstants.MESSAGES.ENABLE_INTERNET_SETTING_MESSAGE);
		}
	}
}
