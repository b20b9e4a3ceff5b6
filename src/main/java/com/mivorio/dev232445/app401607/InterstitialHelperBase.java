/*
 * Base class for interstitial ad helpers. It holds one pending action and runs it at the point the
 * subclass's ad state selects: immediately, after the show attempt, on dismissal, or on dismissal
 * or failure. showInterstitial stores the action; the subclass then reports dismissals and
 * failures through handleDismiss and handleFailure, and each of these tells AdLoader that the
 * interstitial has finished. The static fields and AudioServiceReceiver record the audio item
 * reported when playback pauses while a pause is awaited.
 */
package com.mivorio.dev232445.app401607;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    /**
     * Set by AudioServiceReceiver when a pause arrives while awaitingPause is true.
     */
    static AudioItem pausedAudioItem;
    static boolean awaitingPause;
    static Context appContext;
    static InterstitialHelperBase.AudioServiceReceiver audioReceiver;
    private Runnable pendingAction;

    boolean enabled;

    public InterstitialHelperBase() {
        this.enabled = true;
    }

    /**
     * The action runs at most once. It is cleared before running, so later callbacks cannot repeat
     * it, and an action it stores while running stays pending.
     */
    private void runPendingAction() {
        if(this.pendingAction != null) {
            Runnable action = this.pendingAction;
            this.pendingAction = null;
            action.run();
        }

    }

    protected abstract int getAdState();

    protected abstract boolean canShowFor(Activity activity);

    /**
     * Returns whether an ad may be shown. With IMMEDIATE the action runs before that check. When
     * shouldShowAd is false, or the state is AFTER_SHOW, it runs after the check. runPendingAction
     * clears the action, so it runs once even when both branches are taken.
     */
    public final boolean showInterstitial(Runnable runnable) {
        this.pendingAction = runnable;
        if(this.getAdState() == AdState.IMMEDIATE) {
            this.runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        boolean canShow = this.shouldShowAd();
        if(!canShow || this.getAdState() == AdState.AFTER_SHOW) {
            this.runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        return canShow;
    }

    protected abstract boolean isAdReady();

    protected abstract void requestAd();

    protected void onAdDismissed() {
    }

    protected final void handleDismiss() {
        // Only the two dismissal states run the action here. AdLoader is told the ad finished in
        // every state.
        if (getAdState() == AdState.ON_DISMISS || getAdState() == AdState.ON_DISMISS_OR_FAILURE) {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }

    protected final void handleFailure() {
        // Only ON_DISMISS_OR_FAILURE runs the action on failure. With ON_DISMISS the action stays
        // pending until a later dismissal.
        if(this.getAdState() == AdState.ON_DISMISS_OR_FAILURE) {
            this.runPendingAction();
        }

        AdLoader.onInterstitialFinished();
    }

    protected abstract boolean shouldShowAd();

    public static class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
        }

        /**
         * Only a Paused state counts, and only while awaitingPause is set. The flag is then
         * cleared, so just the first such pause is recorded.
         */
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if("".equals(action)) {
                    String stateString = intent.getStringExtra("");
                    switch (AudioPlayer.AudioState.valueOf(stateString)) {
                        case Paused:
                            if (awaitingPause) {
                                InterstitialHelperBase.pausedAudioItem = intent.getParcelableExtra("");
                                awaitingPause = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
