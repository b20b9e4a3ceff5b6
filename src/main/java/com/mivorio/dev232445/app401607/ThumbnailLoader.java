package com.mivorio.dev232445.app401607;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a drawable that ImageCache loaded into its ImageView, unless the view has since been
 * given another asset: the view's tag names the asset that it waits for.
 */
public class ThumbnailLoader {
    private final ImageView imageView;
    private final String assetPath;

    public ThumbnailLoader(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    void onDrawableLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
