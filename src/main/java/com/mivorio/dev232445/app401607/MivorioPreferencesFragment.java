/*
 * Builds the settings list from a base preference resource and, only when Analytics reports it is
 * available, appends analytics preferences and attaches a change listener to their enable
 * checkbox.
 */
package com.mivorio.dev232445.app401607;

import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.airbop_preferences);

        if (Analytics.isAvailable()) {
            addPreferencesFromResource(R.xml.analytics_prefs);

            // The key must match the checkbox in the analytics preference resource; if it is
            // absent, no listener is attached.
            final CheckBoxPreference enablePref = (CheckBoxPreference) findPreference("enable_analytics");
            if (enablePref != null) {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()) != null) {
                    // Watch for changes to the analytics setting
                    enablePref.setOnPreferenceChangeListener(new EnableAnalyticsListener(this));
                }
            }
        }
    }
}
