package com.mivorio.dev232445.app401607;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class MivorioAboutActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_layout);

        // Fetch the toolbar
        toolbar = findViewById(R.id.toolbar);
        // Installing the toolbar first makes getSupportActionBar below return the action bar it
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

            // The title resource is a format string that takes the app name as its argument.
            actionBar.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
        }

        TextView textView = findViewById(R.id.app_version);
        if (textView != null) {
            // The version resource is parsed as HTML, so markup in the formatted string renders as
            // styling.
            textView.setText(Html.fromHtml(getString(R.string.about_dialog_app_version,
                    Navigator.getAppVersion(this))));
        }

        textView = findViewById(R.id.app_developer);
        if (textView != null) {
            // The name is wrapped in bold tags before formatting, so fromHtml renders it in bold.
            textView.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by,
                    "<b>" + "Sample Apps Co" + "</b>")));
            textView.setVisibility(View.VISIBLE);
        }

        // Build text is the version name and the build number joined by a slash.
        textView = findViewById(R.id.build_version);
        if (textView != null) {
            StringBuilder versionBuilder = new StringBuilder();
            versionBuilder.append("5.0.13");
            versionBuilder.append("/");
            versionBuilder.append("451");

            textView.setText(getString(R.string.about_dialog_build_version, versionBuilder.toString()));
        }

        textView = findViewById(R.id.copyright);
        if (textView != null) {
            textView.setText(getString(R.string.about_dialog_copyright, "2018"));
        }

        View view = findViewById(R.id.analytics_notice);
        if (view != null) {
            Analytics.isOptOutEnabled(this);
            view.setVisibility(View.VISIBLE);
        }

        view = findViewById(R.id.about_separator);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

        // The four views from here to the end of onCreate are always hidden when present.
        view = findViewById(R.id.about_mivorio);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        View logoView = findViewById(R.id.mivorio_logo);
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }

        logoView = findViewById(R.id.mivorio_banner);
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }

        textView = findViewById(R.id.custom_text);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen instead of navigating to a parent; the item still
            // goes on to super.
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

        new StringBuilder("About ").append(getString(R.string.app_name));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopTracking in onStop, so each started session ends when the screen stops.
        Analytics.startTracking(this, "About App");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop Analytics tracking
        Analytics.stopTracking(this);
    }
}
