package com.mivorio.dev232445.app401607;

import android.os.Build;

public final class FeatureSupport {
    private FeatureSupport() {
    }

    /**
     * True where the platform cannot set a wallpaper: WallpaperManager came with API 5.
     */
    public static boolean isWallpaperDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
