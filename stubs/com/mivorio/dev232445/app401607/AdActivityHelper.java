/*
 * Stand-in for the ad network's ad activity, which is not rebuilt here: there is no ad activity
 * to fall back on, so a gallery whose "Set as" chooser finds no app sets the wallpaper directly.
 */
package com.mivorio.dev232445.app401607;

import android.app.Activity;

public final class AdActivityHelper {
    private AdActivityHelper() {
    }

    public static boolean useSetAsChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
    }
}
