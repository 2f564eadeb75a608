/*
 * Tests the main screen's DragGrid: tiles follow the digit-id order string stored in AppPrefs,
 * taps start the matching screens, and long-press drags reorder tiles and are saved. labelsFor
 * maps each digit to main_feature_label, so expected and actual orders are compared as
 * "label|label|..." strings. setUp stores a place through ShellTestSupport before any MainActivity
 * is built. Drags go through ShellTestSupport.drag from one tile centre to another, while touch
 * sends single events for the cancel case.
 */
package com.zenlanor.muslim.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenlanor.muslim.CardActivity;
import com.zenlanor.muslim.MainActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.StandInServerRule;
import com.zenlanor.muslim.TestSupport;
import com.zenlanor.muslim.allahnames.AllahNamesActivity;
import com.zenlanor.muslim.calendar.IslamicCalendarActivity;
import com.zenlanor.muslim.fm.FmActivity;
import com.zenlanor.muslim.mosques.NearByListActivity;
import com.zenlanor.muslim.pray.PrayActivity;
import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.qibla.QiblaActivity;
import com.zenlanor.muslim.quran.QuranActivity;
import com.zenlanor.muslim.view.DragAdapter;
import com.zenlanor.muslim.view.DragGrid;
import com.zenlanor.muslim.wallpaper.WallpaperActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The home grid: tiles in the saved order, a tap per screen, and a long-press drag that is kept. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

    /**
     * Indexed by tile id; id 9 maps to null because its tap starts no activity.
     */
    private static final Class<?>[] SCREENS = { QuranActivity.class, PrayActivity.class, QiblaActivity.class,
            NearByListActivity.class, FmActivity.class, WallpaperActivity.class, AllahNamesActivity.class,
            IslamicCalendarActivity.class, CardActivity.class, null };

    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private Application app;
    private String[] labels;

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        labels = app.getResources().getStringArray(R.array.main_feature_label);
        ShellTestSupport.storePlace("Mecca", 21.42, 39.83, "Asia/Riyadh");
    }

    private DragGrid grid(ActivityController<MainActivity> controller) {
        return (DragGrid) controller.get().findViewById(R.id.main_dashboard_gridview);
    }

    private String order(DragGrid grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            sb.append(((DragAdapter) grid.getAdapter()).getItem(i).title).append('|');
        }
        return sb.toString();
    }

    private String labelsFor(String ids) {
        StringBuilder sb = new StringBuilder();
        for (char c : ids.toCharArray()) {
            // c - '0' turns a digit character into a tile id, so "120" gives
            // labels[1]|labels[2]|labels[0]|.
            sb.append(labels[c - '0']).append('|');
        }
        return sb.toString();
    }

    /** Long-presses the tile at from and drags it onto the tile at to. */
    private void dragTile(DragGrid grid, int from, int to) {
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        // Drags from centre to centre, holding for 1000 ms so the press counts as a long press.
        ShellTestSupport.drag(grid, a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f,
                b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 1000);
    }

    @Test
    public void tilesShowInSavedOrderAndEachTapOpensItsScreen() {
        // Ids 0 to 8 reversed, with 9 still last.
        AppPrefs.getInstance(app).setFeatureItem("8765432109");
        DragGrid grid = grid(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals(labelsFor("8765432109"), order(grid));
        for (int pos = 0; pos < 10; pos++) {
            // The id of the tile at pos; pos 0 is id 8, which is CardActivity.
            int id = "8765432109".charAt(pos) - '0';
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
            if (SCREENS[id] == null) {
                // getNextStartedActivity removes the start it returns, so each check sees only the
                // start from this tap.
                assertNull(shadowOf(app).getNextStartedActivity());
            } else {
                assertEquals(SCREENS[id].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void dragMovesATileAndTheOrderIsKeptAfterRestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DragGrid grid = grid(controller);
        assertEquals(labelsFor("0123456789"), order(grid));
        dragTile(grid, 0, 2);
        // Dropping tile 0 on position 2 puts it there and shifts tiles 1 and 2 left, so 0123…
        // becomes 1203….
        assertEquals(labelsFor("1203456789"), order(grid));
        assertFalse(grid.isDragging);
        // The last tile ("more") stays in place and takes no drop.
        dragTile(grid, 9, 4);
        // Neither dragging tile 9 nor dropping onto it changes the order.
        dragTile(grid, 6, 9);
        assertEquals(labelsFor("1203456789"), order(grid));

        controller.pause().stop().destroy();
        // A new activity built after the first is destroyed must show the dragged order, read back
        // from saved prefs.
        assertEquals(labelsFor("1203456789"), order(grid(Robolectric.buildActivity(MainActivity.class).setup())));
    }

    /** Sends one touch event to the grid and recycles it, as the system does after dispatch. */
    private void touch(DragGrid grid, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Arguments are downTime, eventTime, action, x, y and metaState.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The floating copy of the dragged tile, or null. */
    private ImageView floating(DragGrid grid) {
        WindowManager wm = (WindowManager) grid.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The floating copy is a view added to the window manager; the first ImageView found is
        // taken as that copy.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    @Test
    public void aCancelledDragPutsTheTileBack() {
        DragGrid grid = grid(Robolectric.buildActivity(MainActivity.class).setup());
        View tile = grid.getChildAt(1);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 1000 ms after the down event is long enough to start a drag.
        TestSupport.later(1000);
        assertTrue(grid.isDragging);

        touch(grid, MotionEvent.ACTION_CANCEL, x, y);
        TestSupport.later(100);
        // Cancel ends the drag, removes the floating copy, shows tile 1 again and leaves the order
        // unchanged.
        assertFalse(grid.isDragging);
        assertNull(floating(grid));
        assertEquals(View.VISIBLE, grid.getChildAt(1).getVisibility());
        assertEquals(labelsFor("0123456789"), order(grid));
    }
}
