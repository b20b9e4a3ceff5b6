package com.mivorio.dev232445.app401607;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of every gallery screen: inflates the screen's layout, makes its Toolbar the action bar,
 * shows Up when the parent screen is reachable, tracks the screen while it is started and offers
 * About and Settings in the options menu.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before any view is made, so the detail style reaches every view.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);

        setContentView();

        if (isToolbarEnabled()) {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected abstract void setContentView();

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    protected abstract boolean isToolbarEnabled();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * The first class named in getParentClassNamesArray() that exists and is declared as an
     * activity of this app, or null when there is none.
     */
    private Class<?> findParentClass() {
        for (String className : getParentClassNamesArray()) {
            try {
                Class<?> parentClass = Class.forName(className);
                if (new Intent(this, parentClass).resolveActivity(getPackageManager()) != null) {
                    return parentClass;
                }
            } catch (ClassNotFoundException e) {
                // Try the next name
            }
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startTracking(this, getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stopTracking(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mivorio_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Class<?> parentClass = findParentClass();
                if (parentClass == null) {
                    break;
                }
                // Returns to the parent screen already in the task instead of stacking a new one.
                startActivity(new Intent(this, parentClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            case R.id.options_menu_about:
                Navigator.startActivity(this, new Intent(this, MivorioAboutActivity.class));
                return true;
            case R.id.options_menu_preferences:
                Navigator.startActivity(this, new Intent(this, MivorioPreferencesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a class named in the activity's getParentClassNamesArray() can be found and
     * started, that is whether Up has somewhere to go.
     */
    public static class NavigationChecker {
        public boolean isReachable(MivorioActivity activity, String variant) {
            return activity.findParentClass() != null;
        }
    }
}
