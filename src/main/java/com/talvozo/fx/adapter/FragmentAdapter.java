/*
 * Serves a view pager from a list of fragments: page n shows list element n, and the page count is
 * the list's size.
 */
package com.talvozo.fx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * MainActivity's pager adapter over the tab fragments it hands in.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, not copied, so later changes to the caller's list reach getCount.
	 */
	private ArrayList<Fragment> list;

	public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
