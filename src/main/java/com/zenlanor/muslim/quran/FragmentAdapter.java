/*
 * Feeds a ViewPager a fixed list of fragments and their tab titles, both indexed by the same page
 * position.
 */
package com.zenlanor.muslim.quran;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments = null;
	private CharSequence[] titles;
	public FragmentAdapter(FragmentManager mgr, List<Fragment> fragments, CharSequence[] titles) {
		super(mgr);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	
	@Override
	public Fragment getItem(int position) {
		// Returns the caller's own instance; FragmentPagerAdapter only asks for it when no
		// fragment for this position is already attached.
		return (fragments.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Any out-of-range position gets an empty title, e.g. position 2 with two titles.
		return (position < titles.length && position >= 0) ? titles[position]
				: "";
	}

}
