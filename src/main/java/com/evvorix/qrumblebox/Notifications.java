/*
 * Hosts two tabs, Sent and Received, in a ViewPager backed by FragmentAdapter, with a
 * PagerSlidingTabStrip styled in onCreate. An optional int extra "TAB" picks the page to open on;
 * without it the pager stays on its default page. Whenever a page is selected, the listener asks
 * the adapter for that page's fragment and calls its onResume directly. The up button finishes the
 * activity.
 */
package com.evvorix.qrumblebox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.evvorix.qrumblebox.adapter.FragmentAdapter;
import com.evvorix.qrumblebox.utils.Typefaces;

public class Notifications extends AppCompatActivity {
	private TextView actionBarTitleTextView;
	/**
	 * -1 means the intent asked for no particular tab.
	 */
	private int notificationTab;
	private ViewPager pager;
	private FragmentAdapter fragmentAdapter;
	private String[] tabArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF3B3B")));    
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.custom_actionbar_layout, null);
        actionBarTitleTextView = (TextView) v.findViewById(R.id.actionBarTitle);
        actionBarTitleTextView.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Roman"));
        actionBarTitleTextView.setText("Challenges");
        getSupportActionBar().setCustomView(v);
        
        notificationTab = -1;
		// getInt is read only when the key is present, so the -1 default survives an intent that
		// has extras but no "TAB".
		if(getIntent().getExtras() != null)
		{
			if(getIntent().getExtras().containsKey("TAB"))
			{
				notificationTab = getIntent().getExtras().getInt("TAB");
			}
		}
        
        //ViewPager to show notification lists
        pager = (ViewPager) findViewById(R.id.content_frame);
        // tabArray must be filled before the adapter is created, because FragmentAdapter receives
        // it in its constructor.
        initTabArray();
		fragmentAdapter = new FragmentAdapter (getSupportFragmentManager(), tabArray);
		pager.setAdapter(fragmentAdapter);
		
		//Tab layout
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setUnderlineHeight(6);
        tabs.setIndicatorColor(Color.parseColor("#A9A9A9")); //Selected tab underline colour
        tabs.setIndicatorHeight(4);
        tabs.setBackgroundColor(Color.parseColor("#FFFFFF")); //Tab Background Color
        //Tab textview property
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts 16 scaled pixels to raw pixels: a scaledDensity of 2.0 gives 32.
        tabs.setTextSize((int)(dm.scaledDensity*16));
        tabs.setTextColor(Color.parseColor("#000000"));
        tabs.setTypeface(Typefaces.get(this, "HelveticaNeueCE-Medium"), Typeface.NORMAL);
        tabs.setAllCaps(false);
        tabs.setShouldExpand(true);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
	        @Override
			public void onPageSelected(int position) {
				FragmentAdapter f = (FragmentAdapter) pager.getAdapter();
				// A null from getFragment is skipped, so nothing is resumed for that page.
				Fragment fragmentToShow = f.getFragment(position);
				if(fragmentToShow != null){
					fragmentToShow.onResume();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
	    };
	    tabs.setOnPageChangeListener(pageListener); //set the listener
	    if(notificationTab == -1)
		{
			tabs.setViewPager(pager);
		}
		else
		{
			// The pager is moved before the strip is attached, so the strip starts on the
			// requested tab.
			pager.setCurrentItem(notificationTab);
			tabs.setViewPager(pager);
		}
	}
	
	private void initTabArray()
	{
		// The order of the titles sets what the "TAB" extra selects: 0 opens Sent and 1 opens
		// Received.
		tabArray = new String[2];
		tabArray[0] = "Sent";
		tabArray[1] = "Received";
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
