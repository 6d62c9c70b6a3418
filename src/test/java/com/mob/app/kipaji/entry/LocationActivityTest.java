/*
 * Robolectric test of LocationActivity opened with the "cities" bundle. The list size is compared
 * with the cities_array resource for no search, a filtered search and a cleared search. The single
 * match for one search is then clicked, and the test checks the result code, the returned name and
 * that the screen finishes.
 */
package com.mob.app.kipaji.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /** Cities, filtered by the search text (case-insensitive substring, empty shows all); the tapped
     * name of the filtered list comes back with result code 101. */
    @Test
    public void pickLocation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("bundle", "cities");
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        RecyclerView list = location.findViewById(R.id.recycler_view);
        EditText search = location.findViewById(R.id.search);
        String[] cities = location.getResources().getStringArray(R.array.cities_array);
        assertEquals(cities.length, list.getAdapter().getItemCount());
        // The expected count uses the same rule the screen is checked against: the lowercased name
        // contains "ar". Typing "AR" in upper case shows that case is ignored.
        long matching = Arrays.stream(cities).filter(c -> c.toLowerCase().contains("ar")).count();
        search.setText("AR");
        Support.waitFor(() -> list.getAdapter().getItemCount() == matching);
        search.setText("");
        Support.waitFor(() -> list.getAdapter().getItemCount() == cities.length);

        // "MWAN" narrows the list to one entry, which the later check shows is "Mwanza".
        search.setText("MWAN");
        Support.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list is measured and laid out by hand to a 480×800 area, so that it binds its rows
        // and child 0 exists to be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // The click returns the tapped name as the result intent's data string, with result code
        // 101, and finishes the activity.
        assertEquals(101, shadowOf(location).getResultCode());
        assertEquals("Mwanza", shadowOf(location).getResultIntent().getDataString());
        assertTrue(location.isFinishing());
    }
}
