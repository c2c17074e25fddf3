package com.bellatro.tcrm.phonecall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager adapter over a fixed list of tab fragments; page i shows fragments.get(i).
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public TabFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
