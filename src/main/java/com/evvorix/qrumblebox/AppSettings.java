/*
 * Shows a settings screen with two switches, vibration and game sound, backed by the shared
 * Preferences singleton. onCreate styles the action bar with a custom title view. It then loads
 * the stored preferences to set each switch's starting state and attaches listeners that write
 * every change straight back. Each listener reloads the preferences before changing its one field
 * and saving, so the other fields keep their last saved values.
 */
package com.evvorix.qrumblebox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evvorix.qrumblebox.utils.Preferences;
import com.evvorix.qrumblebox.utils.Typefaces;

public class AppSettings extends AppCompatActivity {

	private TextView actionBarTitleTextView;
	private SwitchCompat vibrate;
	private SwitchCompat gameSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF3B3B")));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// A transparent drawable as the icon leaves nothing visible beside the custom title view.
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because setCustomView below attaches it to the action bar.
		View view = inflater.inflate(R.layout.custom_actionbar_layout, null);
		actionBarTitleTextView = (TextView)view.findViewById(R.id.actionBarTitle);
		actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
		actionBarTitleTextView.setText("Settings");
		getSupportActionBar().setCustomView(view);

		vibrate = (SwitchCompat)findViewById(R.id.vibrateSwitch);
		gameSound = (SwitchCompat)findViewById(R.id.gameMusicSwitch);

		// Loaded before the flags are read, so the switches match what was saved. A false flag
		// leaves a switch in its layout state.
		Preferences.getInstance().loadPreferences(this);
		if(Preferences.getInstance().isVibrationOn){
			vibrate.setChecked(true);
		}

		if(Preferences.getInstance().isSoundOn){
			gameSound.setChecked(true);
		}

		// The listeners are attached only after the starting setChecked calls, so restoring the
		// saved state does not trigger a save.
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Load, change one field, then save, so the write carries the other stored values
				// as last persisted.
				Preferences.getInstance().loadPreferences(AppSettings.this);
				Preferences.getInstance().isVibrationOn = isChecked;
				Preferences.getInstance().savePreferences(AppSettings.this);
			}
		});

		gameSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Preferences.getInstance().loadPreferences(AppSettings.this);
				Preferences.getInstance().isSoundOn = isChecked;
				Preferences.getInstance().savePreferences(AppSettings.this);
			}
		});
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar up button closes this screen and returns to whatever is below it in the
		// back stack.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
