/*
 * Robolectric tests of the app's custom views. The sliding panel is dragged open and collapsed in
 * code, and its listener calls are traced. Clicking a tab in the tab strip drives the pager. The
 * clip view draws half its drawable at progress 50. BitmapUtils captures a view group with each
 * child at its margin. The helpers idle or advance the main looper by hand, so layout and posted
 * work have run before any assertion.
 */
package com.zenlanor.muslim.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.util.BitmapUtils;
import com.zenlanor.muslim.view.ClipAnimationView;
import com.zenlanor.muslim.view.PagerSlidingTabStrip;
import com.zenlanor.muslim.view.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * Written by the listeners in each test. JUnit makes a new instance for each test method, so
     * every test starts with this list empty.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Builds an activity through its lifecycle, sets the layout and idles the main looper. After
     * that, layout has run and view positions are real when the test reads them.
     */
    private Activity show(int layout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Advances 100 frames of 16 ms each (1.6 s in all) and calls computeScroll after every frame.
     * Drawing would normally make those calls, and they are what carry the panel's settle forward.
     */
    private void settle(SlidingUpPanelLayout panel) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    /**
     * Sends one touch event that carries the gesture's shared down time and the current event
     * time. It then recycles the event and lets 10 ms pass, so the panel sees time move between
     * events.
     */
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
        // onPanelSlide fires many times during a drag, so "slide" is recorded only once. This
        // keeps the expected event list fixed.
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
        // When collapsed, the drag view's top sits one panel height above the panel's bottom edge.
        assertEquals(panel.getHeight() - panel.getPanelHeight(), collapsedTop);

        // Drag the arrow up and let go: the panel settles fully open.
        float x = arrow.getLeft() + arrow.getWidth() / 2f;
        // The arrow's top is relative to the drag view, whose own top is collapsedTop. So y is the
        // arrow's centre in panel coordinates.
        float y = collapsedTop + arrow.getTop() + arrow.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(panel, MotionEvent.ACTION_DOWN, down, x, y);
        // Ten moves of 30 px each lift the finger 300 px in all. The UP event lands where the last
        // move ended (y - 300).
        for (int step = 1; step <= 10; step++) {
            touch(panel, MotionEvent.ACTION_MOVE, down, x, y - 30 * step);
        }
        touch(panel, MotionEvent.ACTION_UP, down, x, y - 300);
        settle(panel);
        assertTrue(panel.isPanelExpanded());
        assertEquals(0, dragView.getTop());
        // Exactly one slide entry, then expanded. Neither anchored nor hidden is ever reported.
        assertEquals(List.of("slide", "expanded"), events);

        // Collapsing in code adds "collapsed" as the third entry. No second "slide" appears
        // because one is already in the list.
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
        // A minimal adapter: three plain views titled "Page 0" to "Page 2". The strip builds one
        // tab from each.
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
        // delegatePageListener is assigned directly as a field. The strip passes page selections
        // on to it, and it records them.
        strip.delegatePageListener = new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                events.add("selected " + position);
            }
        };
        strip.setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the strip is attached and the looper idled, its first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());

        // Clicking the third tab moves the pager to page 2. "selected 2" is the only event because
        // the pager started on page 0.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of("selected 2"), events);
        // Only the selected tab shows its title in the selected colour (the second text).
        for (int i = 0; i < 3; i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            // Each tab holds two texts. The first is visible when the tab is not selected; the
            // second is visible only when it is.
            assertEquals(i == 2, tab.getChildAt(1).getVisibility() == View.VISIBLE);
            assertEquals(i != 2, tab.getChildAt(0).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clipViewShowsItsProgressShareOfTheDrawable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both orientations are checked against the same two points. At progress 50 in a 100 x 100
        // view, horizontal clipping keeps the left half and vertical clipping keeps the bottom
        // half.
        for (String orientation : new String[] { "horizontal", "vertical" }) {
            // The attribute set gives the black colour as the clip drawable and passes the
            // orientation name through as written.
            ClipAnimationView view = new ClipAnimationView(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.clipDrawable, "@android:color/black")
                    .addAttribute(R.attr.clipOrientation, orientation).build());
            // The view has no parent, so it is laid out by hand to 100 x 100 to give it bounds
            // before drawing.
            view.layout(0, 0, 100, 100);
            view.setProgress(50);
            Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shot));
            // The left half, or the bottom half: both hold (25, 75) and neither (75, 25).
            assertEquals(orientation, Color.BLACK, shot.getPixel(25, 75));
            // A value of 0 is fully transparent. Outside the clip, nothing is drawn onto the fresh
            // bitmap.
            assertEquals(orientation, 0, shot.getPixel(75, 25));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capturedTextsEachStartAtTheirOwnMargin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops the FontManager and QuranPrefs singletons left by earlier tests, so getInstance
        // builds them afresh against this activity.
        TestSupport.resetStatics(FontManager.class, QuranPrefs.class);
        FontManager.getInstance(activity);
        LinearLayout group = new LinearLayout(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 2; i++) {
            TextView text = new TextView(activity);
            text.setText("MMMM");
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            // Each text box is 100 x 40 with a 50 px left margin. The rows fill y 0 to 40 and 40
            // to 80, and both start at x 50.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 40);
            lp.leftMargin = 50;
            group.addView(text, lp);
        }
        // Measures the group at exactly 300 x 80 and lays it out, so the children have final
        // positions before the capture.
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 300, 80);
        // The bitmap is 300 x 100, which is taller than the 80 px group. The scan below stays
        // above y 80.
        Bitmap shot = BitmapUtils.captureViewGroup(group, 300, 100, null, 0);
        // Each row's text starts at x 50: some ink left of x 90 in both rows (above the line at 80).
        for (int row = 0; row < 2; row++) {
            boolean ink = false;
            // Scans x 50 to 89 over the upper 30 px of each 40 px row. Any pixel that is not white
            // counts as ink.
            for (int x = 50; x < 90; x++) {
                for (int y = row * 40; y < row * 40 + 30; y++) {
                    ink |= shot.getPixel(x, y) != Color.WHITE;
                }
            }
            assertTrue("row " + row, ink);
        }
    }
}
