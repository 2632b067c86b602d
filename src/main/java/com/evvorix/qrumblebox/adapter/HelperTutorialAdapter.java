/*
 * Supplies the pages of a ViewPager tutorial: each page inflates the same layout and puts one of
 * four fixed drawables into its image view, chosen by page position. The pager calls
 * instantiateItem to build and attach a page, isViewFromObject to match the returned object to its
 * view, and destroyItem to detach that same view.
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
import android.widget.TextView;

import com.evvorix.qrumblebox.R;

/**
 * 
 * Pager adapter showing the tutorial images.
 * 
 * 
 */
public class HelperTutorialAdapter extends PagerAdapter {

	private Activity _activity;

	private int[] imageArray;
	private LayoutInflater inflater;
	private ImageView imageV;
	private TextView skipButton;

	public HelperTutorialAdapter(Activity activity, int[] imageArray) {
		this._activity = activity;
		this.imageArray = imageArray;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * The page count is the array's length, but the array's values are never read; each page's
	 * image comes from the position switch in instantiateItem.
	 */
	@Override
	public int getCount() {
		return this.imageArray.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root view itself, so identity is the match.
		return view == object;
	}

	/**
	 * The cast requires the root of the inflated layout to be a RelativeLayout.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((RelativeLayout) object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		 inflater = (LayoutInflater)
				 _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 // Inflating with attachToRoot false and adding the view afterwards makes the
				 // returned object the very view that destroyItem later removes.
				 View viewLayout = inflater.inflate(R.layout.launch_tutorial_layout, 
				 container,false);
				 
				 imageV = (ImageView)viewLayout.findViewById(R.id.tutorialImage);
				 // Only positions 0 to 3 get an image here; any later page keeps whatever the
				 // layout itself provides.
				 switch(position){
				 
				 case 0:
					 imageV.setImageResource(R.drawable.icon01);
					 break;
					 
				 case 1:
					 imageV.setImageResource(R.drawable.icon02);
					 break;
					 
				 case 2:
					 imageV.setImageResource(R.drawable.icon03);
					 break;
					 
				 case 3:
					 imageV.setImageResource(R.drawable.icon04);
					 break;
				 
				 }
				 
				 
				 container.addView(viewLayout);	

		return viewLayout;
	}

}
