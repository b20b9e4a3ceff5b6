/*
 * Reads the display width in pixels from the context's resources; hasScreenWidth reports whether
 * that width is positive.
 */
package com.mivorio.dev232445.app401607;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static boolean hasScreenWidth(Context context) {
        return getScreenWidth(context) > 0;
    }

    /**
     * The display's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
