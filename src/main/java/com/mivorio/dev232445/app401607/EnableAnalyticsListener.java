package com.mivorio.dev232445.app401607;

import android.support.v7.preference.Preference;

/**
 * Turns analytics on or off as soon as the "enable_analytics" checkbox changes.
 */
public class EnableAnalyticsListener implements Preference.OnPreferenceChangeListener {
    private final MivorioPreferencesFragment fragment;

    public EnableAnalyticsListener(MivorioPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Analytics.setOptOut(fragment.getActivity(), !((Boolean) newValue));
        return true;
    }
}
