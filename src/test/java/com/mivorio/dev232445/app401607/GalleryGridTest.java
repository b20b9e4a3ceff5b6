/*
 * For each of the five galleries, starts the gallery activity and checks three things. Its
 * RecyclerView must use a grid with one item per entry of the gallery's photo index array, and all
 * cells must be laid out on a 360x640 dp screen. Every cell's ImageView must finally hold the 150
 * px thumbnail. The thumbnails load in the background through ImageCache and Glide, so the test
 * polls the main looper until each one arrives.
 */
package com.mivorio.dev232445.app401607;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Alone in its class (so in a JVM of its own): it waits for every thumbnail that Glide loads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GalleryGridTest {
    /**
     * Pairs each gallery activity with the array resource whose length gives the expected cell
     * count.
     */
    private static final Object[][] GALLERIES = {
            {Gallery127067.class, R.array.Gallery127067_photo_index_files},
            {Gallery127085.class, R.array.Gallery127085_photo_index_files},
            {Gallery127087.class, R.array.Gallery127087_photo_index_files},
            {Gallery127088.class, R.array.Gallery127088_photo_index_files},
            {Gallery92091.class, R.array.Gallery92091_photo_index_files}};

    @Test
    @SuppressWarnings("unchecked")
    public void eachGalleryShowsAGridCellPerThumbnailAndTheThumbnailsArrive() throws Exception {
        for (Object[] gallery : GALLERIES) {
            Activity activity = Robolectric.buildActivity((Class<Activity>) gallery[0]).setup().get();
            RecyclerView recycler = activity.findViewById(R.id.recycler);
            int thumbnails = activity.getResources().getStringArray((Integer) gallery[1]).length;
            assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
            assertEquals(thumbnails, recycler.getAdapter().getItemCount());
            // Idling lets the RecyclerView lay out its children, and the next assertion needs
            // every cell to be a child at once.
            ShadowLooper.idleMainLooper();
            assertEquals(thumbnails, recycler.getChildCount());
            for (int i = 0; i < thumbnails; i++) {
                ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
                // Polls up to 200 times with a 20 ms sleep, about 4 seconds per thumbnail; idling
                // the main looper delivers Glide's result, which ThumbnailLoader puts into the
                // view.
                for (int wait = 0; wait < 200 && thumbnail.getDrawable() == null; wait++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                // Fails when a thumbnail did not arrive within the wait.
                assertNotNull(thumbnail.getDrawable());
                // The thumbnail asset (150 px), not the photo (600 px)
                assertEquals(150, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            }
        }
    }
}
