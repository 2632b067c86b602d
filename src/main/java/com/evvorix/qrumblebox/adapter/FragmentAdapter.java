/*
 * Feeds the pager on the Challenges screen, with one tab per title in tabArray. getItem builds a
 * fragment only when the pager first needs that position. instantiateItem records each fragment
 * the pager hands back, whether new or restored, so getFragment can reach the live one.
 */
package com.evvorix.qrumblebox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evvorix.qrumblebox.fragments.ReceivedFragment;
import com.evvorix.qrumblebox.fragments.SentFragment;

/**
 * Pager adapter for the Challenges screen: tab 0 is Sent, tab 1 is Received.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private String[] tabArray;
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public FragmentAdapter(FragmentManager fm, String[] tabArray) {
		super(fm);
		this.tabArray = tabArray;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 yields ReceivedFragment, so a third title would show a second
		// Received tab.
		if (position == 0)
			return new SentFragment();
		return new ReceivedFragment();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return tabArray.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabArray[position];
	}

	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
