/*
 * Stand-in for the interstitial ad of the ad network, which is not rebuilt here: no ad is ever
 * ready or shown, so InterstitialHelperBase.showInterstitial runs the navigation at once.
 */
package com.mivorio.dev232445.app401607;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected int getAdState() {
        return AdState.ON_DISMISS;
    }

    @Override
    protected boolean canShowFor(Activity activity) {
        return false;
    }

    @Override
    protected boolean isAdReady() {
        return false;
    }

    @Override
    protected void requestAd() {
    }

    @Override
    protected boolean shouldShowAd() {
        return isAdReady();
    }
}
