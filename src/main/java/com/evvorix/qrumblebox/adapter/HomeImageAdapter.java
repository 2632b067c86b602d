/*
 * Feeds a ViewPager of home-screen pages by reusing the tutorial layout and its image view,
 * filling it with one of four home drawables chosen by page position. Pages are built and attached
 * in instantiateItem, matched to their object by identity, and detached in destroyItem.
 */
package com.evvorix.qrumblebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvorix.qrumblebox.R;

public class HomeImageAdapter extends PagerAdapter {
	
private Activity _activity;
	
	private int[] imageArray;
	private LayoutInflater inflater;
	private ImageView imageV;
	
	public HomeImageAdapter(Activity activity,int[] imageArray){
		this._activity = activity;
		this.imageArray = imageArray;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * The count follows the array's length; the array's values are not read, since the switch
	 * picks each image.
	 */
	@Override
	public int getCount() {
		return this.imageArray.length;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the inflated root view.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// This cast requires the inflated layout's root to be a RelativeLayout.
		container.removeView((RelativeLayout) object);

	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		 inflater = (LayoutInflater)
				 _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 View viewLayout = inflater.inflate(R.layout.launch_tutorial_layout, 
				 container,false);
				 
				 imageV = (ImageView)viewLayout.findViewById(R.id.tutorialImage);
				 // Only positions 0 to 3 get an image; any later page keeps the layout's own
				 // content.
				 switch(position){
				 
				 case 0:
					 imageV.setImageResource(R.drawable.home_1);
					 break;
					 
				 case 1:
					 imageV.setImageResource(R.drawable.home_2);
					 break;
					 
				 case 2:
					 imageV.setImageResource(R.drawable.home_3);
					 break;
					 
				 case 3:
					 imageV.setImageResource(R.drawable.home_4);
					 break;
				 
				 }
				 
				 
				 container.addView(viewLayout);	

			return viewLayout;
		}

}
