package com.mivorio.dev232445.app401607;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public final void a() {
        a(R.xml.airbop_preferences);

        // Analytics preferences are added only when analytics is available.
        if (Analytics.isAvailable()) {
            a(R.xml.analytics_prefs);

            // Null if analytics_prefs declares no enable_analytics key, and then no listener is
            // attached.
            final CheckBoxPreference enablePref = (CheckBoxPreference) a("enable_analytics");
            if (enablePref != null) {
                if (android.support.v7.preference.d.a(getActivity()) != null) {
                    // Watch for changes to the analytics setting
                    enablePref.m = new EnableAnalyticsListener(this);
                }
            }
        }
    }
}
