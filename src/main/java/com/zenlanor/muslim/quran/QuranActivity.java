/*
 * Hosts the sura and bookmark tabs in a ViewPager under a PagerSlidingTabStrip. onCreate builds
 * both fragments and the adapter, styles the strip, shows the first tab and logs an analytics
 * event. onDestroy reports how long the screen stayed open as a time bucket. Pressing back also
 * starts MainActivity.
 */
package com.zenlanor.muslim.quran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.zenlanor.muslim.BaseFragmentActivity;
import com.zenlanor.muslim.MainActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class QuranActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	protected PagerSlidingTabStrip tabStrip;
	protected ViewPager pager;
	protected FragmentAdapter pagerAdapter;
	private int currentPage = 0;
	private SuraFragment suraFragment;
	private BookmarkFragment bookmarkFragment;
	protected int currentTab= 0;
	/**
	 * Static, so other classes can read it; it is null until the first onCreate and stays set
	 * after this activity is destroyed.
	 */
	public static FontManager fontManager;
	/**
	 * Start of the visit, used in onDestroy to pick the duration bucket.
	 */
	private long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quran);
		fontManager = FontManager.getInstance(this);
		suraFragment = new SuraFragment();
		bookmarkFragment = new BookmarkFragment();
		setTitle(R.string.main_quran_label);
		showBackButton();
		hideRightIcon1();
		showShareButton();
		showMoreButton();
		
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The add order fixes the tab positions: suras at 0 and bookmarks at 1, which
		// onPageSelected relies on.
		fragments.add(suraFragment);
		fragments.add(bookmarkFragment);
		String name1 = getResources().getString(R.string.frag_first);
		String name2 = getResources().getString(R.string.frag_second);
		String titles[] = { name1, name2 };
		pagerAdapter = new FragmentAdapter(fm, fragments, titles);
		pager = (ViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.delegatePageListener = this;
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// tab strip setup: pager, layout and colors
		tabStrip.setViewPager(pager);
		tabStrip.notifyDataSetChanged();
		tabStrip.setIndicatorColor(getResources().getColor(R.color.divider_color));
		tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color_normal));
		tabStrip.setSelectedTextColor(getResources().getColor(R.color.white));

		tabStrip.setDividerColor(getResources().getColor(R.color.divider_color));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 4 dp to pixels, e.g. 8 px at density 2.0.
		int indicatorHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm);

		tabStrip.setIndicatorHeight(indicatorHeight);
		tabStrip.setDividerPadding((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6, dm));
		// currentPage is still 0 here, so the activity always opens on the sura tab.
		pager.setCurrentItem(currentPage);
		startTime = System.currentTimeMillis();
		AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "view_quran", null, 1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Whole seconds after integer division, e.g. 45000 ms gives 45 and the "31~60s" bucket,
		// 150 s falls through to "121~180s", and 0 s matches no bucket.
		long time = (System.currentTimeMillis()-startTime)/1000;
		if(time<31&&time>0){
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "1~30s", null, 1);
		}else if(time>30&&time<61){
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "31~60s", null, 1);
		}else if(time>30&&time<121){
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "61~120s", null, 1);
		}else if(time>30&&time<181){
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "121~180s", null, 1);
		}else if(time>180){
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", ">180s", null, 1);
		}
		// Sent on every destroy, whatever the duration.
		AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "quran_backmain", null, 1);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Starts MainActivity after the default back handling.
		startActivity(new Intent(QuranActivity.this,MainActivity.class));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-marks the fragment at currentPage as visible whenever the activity resumes.
		pagerAdapter.getItem(currentPage).setUserVisibleHint(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		currentPage = page;
		pager.setCurrentItem(currentPage);
		// Page 1 is the bookmark tab, so only switching to it is logged.
		if(currentPage==1){
			AnalyticsTracker.getInstance().getTracker()
					.sendEvent("ui_action", "quran_bookmarks", null, 1);
		}
	}

	@Override
	public void onClick(View v) {
	}
	

}
