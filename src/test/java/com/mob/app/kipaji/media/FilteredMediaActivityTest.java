/*
 * Checks that tapping a subcategory tag opens FilteredMediaActivity, titled with the tag and with
 * its own tag row hidden. From Home, the Comedy filter lists only items of that subcategory. From
 * creator 1's page, the Music filter carries that creator's id and lists that creator's music. Two
 * subcategories are first written to the database on a worker thread so the tags can appear.
 */
package com.mob.app.kipaji.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.serviceprovider.SPContentActivity;
import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.SubCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class FilteredMediaActivityTest {

    /** Taps the tag on the screen and opens the filtered screen that it starts. */
    private static FilteredMediaActivity tapTag(Activity screen, String tag) {
        View root = screen.findViewById(R.id.container);
        // Polls until the tag's view exists, then looks it up again for use.
        Support.waitFor(() -> Support.find(root, tag) != null);
        View view = Support.find(root, tag);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The started intent is built into a real screen so its title and tag row can be checked.
        FilteredMediaActivity filtered = Robolectric.buildActivity(FilteredMediaActivity.class, intent).setup().get();
        assertEquals(tag, filtered.getSupportActionBar().getTitle());
        assertEquals(View.GONE, filtered.findViewById(R.id.tags_parent).getVisibility());
        return filtered;
    }

    @Test
    public void filterMedia() throws Exception {
        Gateway.start();
        // The inserts run on their own thread, and join blocks until both are done, since Room
        // refuses queries on the main thread.
        Thread insert = new Thread(() -> {
            AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).subDao().insert(new SubCategory(1, "Music", "1"));
            AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).subDao().insert(new SubCategory(2, "Comedy", "1"));
        });
        insert.start();
        insert.join();

        View comedy = tapTag(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Comedy")
                .findViewById(R.id.container);
        // Both loaded tabs (audio, video) have their answer.
        ViewGroup pages = comedy.findViewById(R.id.viewpager);
        // Two pages exist and both progress spinners are gone, so both requests have answered
        // before the results are searched.
        Support.waitFor(() -> pages.getChildCount() == 2
                && pages.getChildAt(0).findViewById(R.id.progress_circular).getVisibility() == View.GONE
                && pages.getChildAt(1).findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        assertNotNull(Support.find(comedy, "Evening Laughs"));
        // Coast Rhythm, an audio item in another subcategory, must be absent from the Comedy
        // results.
        assertNull(Support.find(comedy, "Coast Rhythm"));

        // From the seeded creator's page the tag keeps to that creator.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), SPContentActivity.class)
                .putExtra("bundle", new HashMap<>(Map.of("id", "1", "name", "Juma Creations")));
        FilteredMediaActivity own = tapTag(Robolectric.buildActivity(SPContentActivity.class, page).setup().get(), "Music");
        // The creator's id travels as the creator_id extra, which keeps the filter to that
        // creator's items.
        assertEquals("1", own.getIntent().getStringExtra("creator_id"));
        View music = own.findViewById(R.id.container);
        Support.waitFor(() -> Support.find(music, "Coast Rhythm") != null);
    }
}
