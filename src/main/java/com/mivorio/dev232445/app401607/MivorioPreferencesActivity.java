/*
 * Hosts the settings screen: it inflates the preferences layout, puts the preference fragment into
 * its pref_content container, and sets up a toolbar action bar with an up button and a fixed
 * title. Analytics tracking runs between onStart and onStop under the label Settings.
 */
package com.mivorio.dev232445.app401607;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class MivorioPreferencesActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences_layout);

        // Using replace keeps a single fragment in the container even when onCreate runs again
        // after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pref_content, new MivorioPreferencesFragment())
                .commit();

        // Fetch the toolbar
        toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed first so getSupportActionBar below returns the action bar it
        // backs.
        if (toolbar != null) {
            // Sets the Toolbar to act as the ActionBar for this Activity.
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle(R.string.options_menu_preferences);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button simply closes this screen, and the item still goes on to super.
            case android.R.id.home:
                // Finish this activity
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startTracking(this, "Settings");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop Analytics tracking
        Analytics.stopTracking(this);
    }
}
