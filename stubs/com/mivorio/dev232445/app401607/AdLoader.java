/*
 * Stand-in for the banner-ad loader of the ad network, which is not rebuilt here: no ad network,
 * so no banner is placed in the screen's ad layout.
 */
package com.mivorio.dev232445.app401607;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev232445.app401607.ads.AdPlacement;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
    }

    public static void onInterstitialFinished() {
    }
}
