/*
 * Runs ImageCache against real asset loads. A first request returns null, and the ThumbnailLoader
 * later fills the tagged view; after that the same path comes straight back from the cache. A view
 * whose tag changed while its load was pending stays empty. Both tests wait by polling the main
 * looper, where Glide delivers its result.
 */
package com.mivorio.dev232445.app401607;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** ImageCache and Glide are singletons kept across the tests of a class, so each test loads its own asset. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private static final String DIR = "Gallery127067/gallery_401607_232445_127067/";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The tag equal to the path is what ThumbnailLoader checks before it sets the drawable.
     */
    private ImageView tagged(String path) {
        ImageView view = new ImageView(context);
        view.setTag(path);
        return view;
    }

    private static void waitFor(ImageView view) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each time so the
        // load callback can run.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("not loaded", view.getDrawable());
    }

    @Test
    public void loadsInTheBackgroundAsArgb8888ThenHoldsTheDrawable() throws Exception {
        String path = DIR + "horse_01.jpg";
        ImageView view = tagged(path);
        ImageCache cache = ImageCache.getInstance(context);
        // Null because the asset is not held yet; the load continues in the background.
        assertNull(cache.getDrawable(path, new ThumbnailLoader(view, path)));
        assertNull(view.getDrawable());
        waitFor(view);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertTrue(bitmap.getWidth() > 0);
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        ImageView other = tagged(path);
        // assertSame shows that the second call returned the held drawable rather than starting a
        // new load.
        assertSame(view.getDrawable(), cache.getDrawable(path, new ThumbnailLoader(other, path)));
    }

    @Test
    public void leavesAViewRetaggedWithAnotherPathAlone() throws Exception {
        String path = DIR + "horse_02.jpg";
        ImageView retagged = tagged(path);
        ImageView waiting = tagged(path);
        ImageCache cache = ImageCache.getInstance(context);
        assertNull(cache.getDrawable(path, new ThumbnailLoader(retagged, path)));
        // Retagged after the request, so when the bitmap arrives the loader's tag check fails.
        retagged.setTag(DIR + "horse_03.jpg");
        // A second request with a correctly tagged view gives waitFor something that does receive
        // this path's drawable.
        cache.getDrawable(path, new ThumbnailLoader(waiting, path));
        waitFor(waiting);
        // One more idle lets any load callback still queued run before the retagged view is
        // checked.
        ShadowLooper.idleMainLooper();
        // Stays empty because its loader saw a tag other than its own path.
        assertNull(retagged.getDrawable());
    }
}
