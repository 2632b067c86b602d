/*
 * Acts as the launch gate and the main menu. onCreate loads preferences and forwards to the
 * tutorial on a first launch, or to Register when no one is logged in, finishing itself in both
 * cases. Otherwise it builds the themed action bar, an image pager and five menu buttons that
 * share one click handler. Each time the hub is built it also copies the device's phone numbers
 * into the local contacts table through DAO.
 */
package com.evvorix.qrumblebox;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evvorix.qrumblebox.adapter.HomeImageAdapter;
import com.evvorix.qrumblebox.dao.DAO;
import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.utils.Typefaces;
import com.evvorix.qrumblebox.vo.ContactVO;

import java.util.LinkedList;

/**
 * The launcher screen. The first launch shows the tutorial and, until someone registers, the
 * registration comes next; after that it is the home hub.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {

	private TextView actionBarTitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Preferences.getInstance().loadPreferences(this);
		// First launch wins over login: a user who is on the first launch and also not logged in
		// goes to the tutorial, which returns here, and this check then routes to Register.
		if (Preferences.getInstance().isFirstLaunch || !Preferences.getInstance().isLoggedIn) {
			startActivity(new Intent(this, Preferences.getInstance().isFirstLaunch ? HelperTutorial.class : Register.class));
			// The return skips the layout and the contacts copy, since this instance is finishing
			// and never got a content view.
			finish();
			return;
		}
		setContentView(R.layout.activity_home);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF3B3B")));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar_layout, null);
		actionBarTitleTextView = (TextView) v.findViewById(R.id.actionBarTitle);
		actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
		actionBarTitleTextView.setText("Home");
		getSupportActionBar().setCustomView(v);

		((ViewPager) findViewById(R.id.homePager)).setAdapter(new HomeImageAdapter(this,
				new int[] { R.drawable.home_1, R.drawable.home_2, R.drawable.home_3, R.drawable.home_4 }));
		// All five buttons route to onClick below, which tells them apart by view id.
		for (int id : new int[] { R.id.playButton, R.id.challengeButton, R.id.challengesButton,
				R.id.myChallengesButton, R.id.settingsButton })
			findViewById(id).setOnClickListener(this);

		addPhoneContacts();
	}

	@Override
	protected void onResume() {
		super.onResume();
		QrumbleboxApplication.getInstance().trackScreenView("Home");
	}

	/**
	 * Copies the phone's numbers, with their contact names, into the contacts table.
	 */
	private void addPhoneContacts() {
		// Phone.CONTENT_URI has one row per phone number, so a contact with two numbers gives two
		// ContactVO entries with the same name.
		Cursor cr = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// query can return null, and then nothing is copied.
		if (cr == null)
			return;
		LinkedList<ContactVO> contacts = new LinkedList<ContactVO>();
		while (cr.moveToNext()) {
			ContactVO vo = new ContactVO();
			vo.setName(cr.getString(0));
			vo.setMobile(cr.getString(1));
			contacts.add(vo);
		}
		cr.close();
		// The whole list goes to DAO in one call, after the cursor is closed.
		new DAO(this).addContactsInBatch(contacts);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.playButton:
			intent = new Intent(this, Play.class);
			break;
		case R.id.challengeButton:
			intent = new Intent(this, Challenge.class);
			// SOURCE=HOME and no SUBCATEGORY_ID, unlike the PLAY source that Play sends along with
			// a chosen subcategory.
			intent.putExtra("SOURCE", "HOME");
			break;
		case R.id.challengesButton:
			intent = new Intent(this, Notifications.class);
			break;
		case R.id.myChallengesButton:
			intent = new Intent(this, MyChallenges.class);
			break;
		// default covers settingsButton, the only other id registered with this listener.
		default:
			intent = new Intent(this, AppSettings.class);
			break;
		}
		startActivity(intent);
	}
}
