package com.mivorio.dev232445.app401607;

/**
 * When InterstitialHelperBase runs the caller's action: at once, after the ad is shown, when the
 * ad is dismissed, or when it is dismissed or fails.
 */
public final class AdState {
    public static final int IMMEDIATE = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_DISMISS = 2;
    public static final int ON_DISMISS_OR_FAILURE = 3;

    private AdState() {
    }
}
