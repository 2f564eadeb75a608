package com.zenlanor.muslim.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.view.PagerSlidingTabStrip;
import com.zenlanor.muslim.view.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final List<String> events = new ArrayList<String>();

    private Activity show(int layout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void settle(SlidingUpPanelLayout panel) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    private void touch(View view, int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void slidingPanelExpandsByDragAndCollapsesTellingItsListener() {
        Activity activity = show(R.layout.activity_main);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        panel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            public void onPanelSlide(View view, float offset) {
                if (!events.contains("slide")) {
                    events.add("slide");
                }
            }

            public void onPanelCollapsed(View view) {
                events.add("collapsed");
            }

            public void onPanelExpanded(View view) {
                events.add("expanded");
            }

            public void onPanelAnchored(View view) {
                events.add("anchored");
            }

            public void onPanelHidden(View view) {
                events.add("hidden");
            }
        });
        View dragView = activity.findViewById(R.id.dragView);
        View arrow = activity.findViewById(R.id.move_up_arrow_ib);
        int collapsedTop = dragView.getTop();
        assertEquals(panel.getHeight() - panel.getPanelHeight(), collapsedTop);

        // Drag the arrow up and let go: the panel settles fully open.
        float x = arrow.getLeft() + arrow.getWidth() / 2f;
        float y = collapsedTop + arrow.getTop() + arrow.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(panel, MotionEvent.ACTION_DOWN, down, x, y);
        for (int step = 1; step <= 10; step++) {
            touch(panel, MotionEvent.ACTION_MOVE, down, x, y - 30 * step);
        }
        touch(panel, MotionEvent.ACTION_UP, down, x, y - 300);
        settle(panel);
        assertTrue(panel.isPanelExpanded());
        assertEquals(0, dragView.getTop());
        assertEquals(List.of("slide", "expanded"), events);

        panel.collapsePanel();
        settle(panel);
        assertFalse(panel.isPanelExpanded());
        assertEquals(collapsedTop, dragView.getTop());
        assertEquals(List.of("slide", "expanded", "collapsed"), events);
    }

    @Test
    public void tabStripSelectsThePagersPage() {
        Activity activity = show(R.layout.activity_quran);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public CharSequence getPageTitle(int position) {
                return "Page " + position;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        strip.a = new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                events.add("selected " + position);
            }
        };
        strip.a(pager);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());

        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of("selected 2"), events);
        // Only the selected tab shows its title in the selected colour (the second text).
        for (int i = 0; i < 3; i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            assertEquals(i == 2, tab.getChildAt(1).getVisibility() == View.VISIBLE);
            assertEquals(i != 2, tab.getChildAt(0).getVisibility() == View.VISIBLE);
        }
    }
}
