/*
 * Drives each gallery end to end. Tapping the second grid cell must start the gallery's photo
 * screen with index_position 1, and that screen's pager must open on page 1 with the matching
 * title. A drag must then move to page 2 and clear pendingState. The second test checks that the
 * caption's visibility, hidden by default, survives recreation on rotation both before and after
 * the captions menu item turns it on.
 */
package com.mivorio.dev232445.app401607;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GalleryTest {
    /** Each gallery, its photo screen, and its title array. */
    private static final Object[][] GALLERIES = {
            {Gallery127067.class, Gallery127067_Content.class, R.array.Gallery127067_photo_titles},
            {Gallery127085.class, Gallery127085_Content.class, R.array.Gallery127085_photo_titles},
            {Gallery127087.class, Gallery127087_Content.class, R.array.Gallery127087_photo_titles},
            {Gallery127088.class, Gallery127088_Content.class, R.array.Gallery127088_photo_titles},
            {Gallery92091.class, Gallery92091_Content.class, R.array.Gallery92091_photo_titles}};

    /**
     * Casts one entry of a GALLERIES row to an activity class: 0 is the grid screen, 1 the photo
     * screen.
     */
    @SuppressWarnings("unchecked")
    private static Class<Activity> screen(Object[] gallery, int which) {
        return (Class<Activity>) gallery[which];
    }

    private static View page(PhotoViewPager pager, int position) {
        // instantiateItem returns the fragment the adapter already holds for that position, so its
        // view can be inspected.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return page.getView();
    }

    @Test
    public void aTappedThumbnailOpensItsPhotoAndSwipingShowsTheNextWithItsTitle() {
        for (Object[] gallery : GALLERIES) {
            Activity activity = Robolectric.buildActivity(screen(gallery, 0)).setup().get();
            RecyclerView recycler = activity.findViewById(R.id.recycler);
            ShadowLooper.idleMainLooper();
            // Using the second cell means that a missing extra (default -1) or a pager left on
            // page 0 would fail the checks below.
            recycler.getChildAt(1).performClick();

            // The shadow records the started intent instead of launching it, so the photo screen
            // is built from that intent by hand below.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen(gallery, 1).getName(), opened.getComponent().getClassName());
            assertEquals(1, opened.getIntExtra("index_position", -1));

            String[] titles = activity.getResources().getStringArray((Integer) gallery[2]);
            // Built from the recorded intent, so the screen reads index_position from it.
            Activity photos = Robolectric.buildActivity(screen(gallery, 1), opened).setup().get();
            PhotoViewPager pager = photos.findViewById(R.id.pager);
            assertEquals(1, pager.getCurrentItem());
            assertEquals(titles[1], ((TextView) page(pager, 1).findViewById(R.id.photo_title)).getText().toString());

            // Set to a non-null value, so the assertNull after the swipe shows that the page
            // change cleared it.
            pager.pendingState = new Bundle();
            assertTrue(pager.beginFakeDrag());
            // Drags left by 60% of the width, more than half a page, so the pager settles on page
            // 2 instead of snapping back.
            pager.fakeDragBy(-pager.getWidth() * 0.6f);
            pager.endFakeDrag();
            ShadowLooper.idleMainLooper();
            assertEquals(2, pager.getCurrentItem());
            assertNull(pager.pendingState);
            assertEquals(titles[2], ((TextView) page(pager, 2).findViewById(R.id.photo_title)).getText().toString());
        }
    }

    @Test
    public void theCaptionStateSurvivesARotation() {
        for (Object[] gallery : GALLERIES) {
            ActivityController<Activity> controller = Robolectric.buildActivity(screen(gallery, 1)).setup();
            assertEquals(View.GONE, caption(controller));

            // Changes the orientation qualifier so recreate rebuilds the activity as a rotation
            // would.
            RuntimeEnvironment.setQualifiers("+land");
            controller.recreate();
            assertEquals(View.GONE, caption(controller));

            // Turns captions on through the activity's menu item; the next recreate must keep them
            // visible.
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            assertEquals(View.VISIBLE, caption(controller));
            RuntimeEnvironment.setQualifiers("+port");
            controller.recreate();
            assertEquals(View.VISIBLE, caption(controller));
        }
    }

    private static int caption(ActivityController<Activity> controller) {
        // Idles first so the recreated pager has built its current page before the page is read.
        ShadowLooper.idleMainLooper();
        PhotoViewPager pager = controller.get().findViewById(R.id.pager);
        return page(pager, pager.getCurrentItem()).findViewById(R.id.photo_caption).getVisibility();
    }
}
