/*
 * Starts the launcher under Robolectric and checks that its gallery list has five entries, that
 * entry 2 carries Gallery127087's title, and that tapping that entry starts Gallery127087.
 */
package com.mivorio.dev232445.app401607;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void listsTheFiveGalleriesAndOpensTheOneTapped() {
        MivorioMainActivity activity = Robolectric.setupActivity(MivorioMainActivity.class);
        ListView list = activity.findViewById(R.id.gallery_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.Gallery127087_activity_title), list.getAdapter().getItem(2));
        // Position 2 and id 2 select the third row; Robolectric records the started intent instead
        // of launching it, and getNextStartedActivity returns it.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery127087.class.getName(), started.getComponent().getClassName());
    }
}
