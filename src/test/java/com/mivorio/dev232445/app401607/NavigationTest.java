/*
 * Checks navigation between screens: the up arrow on each gallery and photo screen, and the About
 * and Settings screens reached from the options menu. showsUp reads the up flag from a screen's
 * action bar. pickOptionsItem selects a toolbar menu item and returns the intent it started. open
 * first asserts that this intent targets the expected class and then builds the activity from it,
 * so the new screen receives the same intent and extras. The Settings test then toggles the
 * analytics checkbox and confirms from the log that events stop.
 */
package com.mivorio.dev232445.app401607;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Ten screens: each gallery paired with its _Content photo screen.
     */
    private static final Class<?>[] GALLERY_SCREENS = {Gallery127067.class, Gallery127067_Content.class,
            Gallery127085.class, Gallery127085_Content.class, Gallery127087.class, Gallery127087_Content.class,
            Gallery127088.class, Gallery127088_Content.class, Gallery92091.class, Gallery92091_Content.class};

    private static boolean showsUp(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // The up arrow is shown exactly when the DISPLAY_HOME_AS_UP bit is set in the display
        // options.
        return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** Picks an item of the screen's options menu, as shown in its toolbar, and returns what it started. */
    private static Intent pickOptionsItem(AppCompatActivity activity, int itemId) {
        // Runs pending main-looper tasks first, so the menu the toolbar shows is in place before
        // it is searched.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when no item with that id is performed, so an item
        // absent from the menu fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Guards that the menu item started the intended screen before that screen is built from
        // the intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void upFromEveryGalleryAndPhotoScreenReturnsToTheLauncher() {
        for (Class<?> screen : GALLERY_SCREENS) {
            // The cast is unchecked because the array holds Class<?>, and showsUp needs
            // getSupportActionBar, so each listed screen must be an AppCompatActivity.
            @SuppressWarnings("unchecked")
            AppCompatActivity activity = Robolectric.buildActivity((Class<AppCompatActivity>) screen).setup().get();
            assertTrue(screen.getSimpleName(), showsUp(activity));
            // Selecting android.R.id.home is what pressing the up arrow delivers to the activity.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getSimpleName(), MivorioMainActivity.class.getName(), up.getComponent().getClassName());
            // Going up must both start the launcher and finish the current screen, so it is not
            // left on the back stack.
            assertTrue(activity.isFinishing());
        }
        // The launcher is the top screen, so it must show no up arrow.
        assertFalse(showsUp(Robolectric.setupActivity(MivorioMainActivity.class)));
    }

    @Test
    public void optionsMenuOpensAboutWithVersionDeveloperBuildAndCopyright() {
        MivorioMainActivity launcher = Robolectric.setupActivity(MivorioMainActivity.class);
        MivorioAboutActivity about = open(MivorioAboutActivity.class, pickOptionsItem(launcher, R.id.options_menu_about));

        assertEquals("About Beautiful Horse Wallpapers", about.getSupportActionBar().getTitle().toString());
        assertTrue(showsUp(about));
        assertEquals("Version 5.0.13", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Developed by Sample Apps Co", ((TextView) about.findViewById(R.id.app_developer)).getText().toString());
        assertEquals("Build 5.0.13/451", ((TextView) about.findViewById(R.id.build_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.copyright)).getText().toString().contains("2018"));

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void optionsMenuOpensSettingsWhereUncheckingAnalyticsTurnsItOff() {
        // Settings is opened from a gallery screen, which proves the gallery options menu carries
        // the preferences item as well.
        Gallery127085 gallery = Robolectric.setupActivity(Gallery127085.class);
        MivorioPreferencesActivity settings = open(MivorioPreferencesActivity.class,
                pickOptionsItem(gallery, R.id.options_menu_preferences));
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        assertTrue(showsUp(settings));

        // Lets the fragment transaction run, so findFragmentById finds the preference fragment.
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.pref_content);
        CheckBoxPreference enable = (CheckBoxPreference) fragment.findPreference("enable_analytics");
        assertTrue(enable.isChecked());
        Analytics.trackEvent("Photo", "Before");
        // With analytics on, trackEvent writes a log line under the tag "Analytics"; exactly one
        // line naming "Before" proves the event was logged.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.contains("Before")).count());

        RecyclerView list = fragment.getListView();
        // The list holds one row, the analytics checkbox, so clicking child 0 toggles it.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        assertFalse(enable.isChecked());
        // Unchecking must store the opt-out, after which trackEvent logs nothing for the "After"
        // event.
        assertTrue(Analytics.isOptOutEnabled(settings));
        Analytics.trackEvent("Photo", "After");
        assertEquals(0, ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.contains("After")).count());

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
