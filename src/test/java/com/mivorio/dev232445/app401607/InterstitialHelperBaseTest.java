/*
 * Checks when InterstitialHelperBase runs the action given to showInterstitial, for each ad state,
 * with and without an ad, and when its audio receiver records a paused item. Helper fixes the ad
 * state and whether an ad is to be shown, and counts how often the action runs. showThen calls
 * showInterstitial and then exactly one of handleDismiss or handleFailure. Some tests then send a
 * further dismiss to prove the action never runs twice. The receiver test works only through the
 * static fields pausedAudioItem and awaitingPause, which every test shares.
 */
package com.mivorio.dev232445.app401607;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /**
     * canShowFor and isAdReady always answer true and requestAd does nothing, so only the state
     * and the show flag steer the base class in these tests.
     */
    static class Helper extends InterstitialHelperBase {
        final int state;
        final boolean show;
        int runs;
        /**
         * Each run of the action adds one to runs, so runs is the number of times the base class
         * has run it.
         */
        final Runnable action = () -> runs++;

        Helper(int state, boolean show) {
            this.state = state;
            this.show = show;
        }

        @Override protected int getAdState() { return state; }
        @Override protected boolean shouldShowAd() { return show; }
        @Override protected boolean canShowFor(Activity a) { return true; }
        @Override protected boolean isAdReady() { return true; }
        @Override protected void requestAd() { }

        /** Shows, then dismisses or fails; returns the runs after showing and after the callback. */
        String showThen(boolean dismiss) {
            // The return value of showInterstitial must equal the show flag, so it reports whether
            // an ad was shown.
            assertEquals(show, showInterstitial(action));
            int afterShow = runs;
            if (dismiss) handleDismiss(); else handleFailure();
            // For example "0,1" means the action was held back by showInterstitial and run by the
            // dismiss or failure callback.
            return afterShow + "," + runs;
        }
    }

    /**
     * Both before and after each test, because the fields are static and a value left behind would
     * carry over into the next test or test class.
     */
    @Before
    @After
    public void resetStatics() {
        InterstitialHelperBase.pausedAudioItem = null;
        InterstitialHelperBase.awaitingPause = false;
    }

    @Test
    public void immediateAndAfterShowRunTheActionAtOnceAndOnlyOnce() {
        for (int state : new int[] {AdState.IMMEDIATE, AdState.AFTER_SHOW}) {
            assertEquals("1,1", new Helper(state, true).showThen(true));
            Helper helper = new Helper(state, true);
            assertEquals("1,1", helper.showThen(false));
            // A dismiss that arrives after the failure must not run the action a second time.
            helper.handleDismiss();
            assertEquals(1, helper.runs);
        }
    }

    @Test
    public void onDismissRunsOnDismissButNotOnFailure() {
        assertEquals("0,1", new Helper(AdState.ON_DISMISS, true).showThen(true));
        Helper helper = new Helper(AdState.ON_DISMISS, true);
        assertEquals("0,0", helper.showThen(false));
        // After a failure the action is still pending, so the first late dismiss runs it and the
        // second one does nothing, which leaves runs at 1.
        helper.handleDismiss();
        helper.handleDismiss();
        assertEquals(1, helper.runs);
    }

    @Test
    public void onDismissOrFailureRunsOnEitherOnce() {
        assertEquals("0,1", new Helper(AdState.ON_DISMISS_OR_FAILURE, true).showThen(true));
        Helper helper = new Helper(AdState.ON_DISMISS_OR_FAILURE, true);
        assertEquals("0,1", helper.showThen(false));
        // The failure already ran the action, so this dismiss must leave runs at 1.
        helper.handleDismiss();
        assertEquals(1, helper.runs);
    }

    @Test
    public void withoutAnAdTheActionRunsAtOnce() {
        // Covers each int from IMMEDIATE through ON_DISMISS_OR_FAILURE, so every state in that
        // range is checked with no ad to show.
        for (int state = AdState.IMMEDIATE; state <= AdState.ON_DISMISS_OR_FAILURE; state++) {
            assertEquals("state " + state, "1,1", new Helper(state, false).showThen(true));
            assertEquals("state " + state, "1,1", new Helper(state, false).showThen(false));
        }
    }

    /**
     * State and item share the extra name "", so the intent can hold only one of them. With the
     * state last (the only way the receiver gets past valueOf), the item it records is null.
     */
    private static void receivePaused() {
        Intent intent = new Intent("");
        intent.putExtra("", AudioItem.CREATOR.createFromParcel(Parcel.obtain()));
        intent.putExtra("", AudioPlayer.AudioState.Paused.name());
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void receiverRecordsPauseOnlyWhileAwaitingAndClearsTheFlag() {
        // While awaitingPause is false, the receiver must leave pausedAudioItem untouched, so the
        // earlier item is still there.
        AudioItem earlier = AudioItem.CREATOR.createFromParcel(Parcel.obtain());
        InterstitialHelperBase.pausedAudioItem = earlier;
        receivePaused();
        assertSame(earlier, InterstitialHelperBase.pausedAudioItem);

        InterstitialHelperBase.awaitingPause = true;
        // While a pause is awaited, one broadcast clears the flag and records the item, which is
        // null here because the state extra replaced it.
        receivePaused();
        assertFalse(InterstitialHelperBase.awaitingPause);
        assertNull(InterstitialHelperBase.pausedAudioItem);
    }
}
