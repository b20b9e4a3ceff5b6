/*
 * Checks how ColumnGridLayoutManager picks its span count from the RecyclerView's width, aiming
 * for columns near the 120 px target. One test attaches the manager after the view has already
 * been laid out. The other attaches it while the width is still zero and checks that the count is
 * set again once layout gives the view its width.
 */
package com.mivorio.dev232445.app401607;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screen width 360 px, so with start count 3 the desired column width is 120 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ColumnGridLayoutManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A started activity supplies the display metrics and a window for setContentView.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Guards the 360 px width that every expected count relies on; mdpi makes 1 dp equal 1 px.
        assertEquals(360, ScreenUtils.getScreenWidth(activity));
    }

    /** Lays out a RecyclerView of the given width first, then attaches the manager. */
    private int spanAttachedToLaidOutView(int width) {
        RecyclerView view = new RecyclerView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling the main looper runs the pending layout pass, so the view has its width before
        // the manager is attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width, view.getWidth());
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        view.setLayoutManager(manager);
        return manager.getSpanCount();
    }

    @Test
    public void spanCountComputedAtAttachFromTheViewWidth() {
        // 500 px: 500/4 = 125 is closest to 120.
        assertEquals(4, spanAttachedToLaidOutView(500));
        // 720 px: 720/6 = 120 exactly.
        assertEquals(6, spanAttachedToLaidOutView(720));
        // 180 px (half the screen): the window only slides upwards, so it stays at 3.
        assertEquals(3, spanAttachedToLaidOutView(180));
    }

    @Test
    public void spanCountRecomputedOnLayoutWhenWidthIsZeroAtAttach() {
        RecyclerView view = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        view.setLayoutManager(manager);
        activity.setContentView(view, new ViewGroup.LayoutParams(500, ViewGroup.LayoutParams.MATCH_PARENT));
        assertEquals(0, view.getWidth());
        // Before layout the count is still the start count of 3.
        assertEquals(3, manager.getSpanCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, view.getWidth());
        // After layout, 500 px gives 4 columns, the same as attaching to a view already laid out
        // at that width.
        assertEquals(4, manager.getSpanCount());
    }
}
