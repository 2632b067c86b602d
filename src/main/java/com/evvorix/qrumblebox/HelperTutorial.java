/*
 * Shows a swipeable four-image tutorial and, when the user leaves it by Skip or back, turns off
 * the first-launch flag and opens Home. Leaving first reloads the stored preferences, changes only
 * that flag, saves, and only then starts Home.
 */
package com.evvorix.qrumblebox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evvorix.qrumblebox.adapter.HelperTutorialAdapter;
import com.evvorix.qrumblebox.utils.Preferences;

/**
 * The tutorial shown on the first launch. Leaving it, by Skip or the back key, marks the first
 * launch as done.
 */
public class HelperTutorial extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper_tutorial);
		getSupportActionBar().hide();
		((ViewPager) findViewById(R.id.tutorialPager)).setAdapter(new HelperTutorialAdapter(this,
				new int[] { R.drawable.icon01, R.drawable.icon02, R.drawable.icon03, R.drawable.icon04 }));
		findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveTutorial();
			}
		});
	}

	@Override
	public void onBackPressed() {
		leaveTutorial();
	}

	/**
	 * The save comes before starting Home because Home's onCreate reloads preferences and routes
	 * back to this tutorial while isFirstLaunch is still true; finish keeps back from Home from
	 * reopening the tutorial.
	 */
	private void leaveTutorial() {
		Preferences.getInstance().loadPreferences(this);
		Preferences.getInstance().isFirstLaunch = false;
		Preferences.getInstance().savePreferences(this);
		startActivity(new Intent(this, Home.class));
		finish();
	}
}
