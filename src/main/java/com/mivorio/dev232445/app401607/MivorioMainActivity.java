/*
 * Builds the launcher list from two parallel arrays, the gallery activity classes and their title
 * string ids, with index i of each describing the same gallery. The base class's onCreate has
 * already inflated main_layout and set up the toolbar by the time the list is filled. A tapped
 * row's position is used directly as an index into GALLERIES, and the screen is started through
 * Navigator, so the interstitial rules decide when it opens.
 */
package com.mivorio.dev232445.app401607;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the galleries by title and opens the one tapped. It is the parent
 * that every gallery returns to, and has no parent of its own.
 */
public class MivorioMainActivity extends MivorioActivity implements AdapterView.OnItemClickListener {

    /**
     * Must keep the same length and order as GALLERY_TITLES, because onItemClick indexes this
     * array with a row position that comes from the titles list.
     */
    private static final Class<?>[] GALLERIES = {Gallery127067.class, Gallery127085.class,
            Gallery127087.class, Gallery127088.class, Gallery92091.class};

    private static final int[] GALLERY_TITLES = {R.string.Gallery127067_activity_title,
            R.string.Gallery127085_activity_title, R.string.Gallery127087_activity_title,
            R.string.Gallery127088_activity_title, R.string.Gallery92091_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        // Titles are resolved here rather than in a static field because getString needs the
        // activity's resources.
        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        ListView galleryList = findViewById(R.id.gallery_list);
        galleryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        galleryList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the row index in the ArrayAdapter, so it picks the right class only
        // while both arrays line up.
        Navigator.startActivity(this, new Intent(this, GALLERIES[position]));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_layout);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Empty, so findParentClass returns null and Up in onOptionsItemSelected falls through to
        // the super call.
        return new String[0];
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Launcher";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
