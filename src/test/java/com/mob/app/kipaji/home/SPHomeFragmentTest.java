/*
 * Checks the creator's summary on Home against the gateway's own summaryc answer. It records a
 * purchase, opens Home as logged-in creator 1, waits for the collections amount to be filled, and
 * compares each count view and the amount with the JSON. The purchase comes before Home is built,
 * so the summary Home loads already includes it. Last, it checks that the upload button starts
 * MediaUpload.
 */
package com.mob.app.kipaji.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.media.MediaUpload;
import com.mob.app.kipaji.storage.Preferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.Gateway;
import gateway.Purchases;

@RunWith(RobolectricTestRunner.class)
public class SPHomeFragmentTest {

    @Test
    public void creatorSummary() throws Exception {
        Gateway.start();
        // A purchase of the seeded video (id 4, TSH 2000) gives a share with a thousands separator.
        Purchases.add("summary-test", "4");
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        prefs.setLoginStatus(true);
        prefs.setUserType(0);
        prefs.setUserId("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("user", 0)).setup().get();
        TextView collections = home.findViewById(R.id.actual_amount);
        // An empty collections text means the summary has not arrived yet.
        Support.waitFor(() -> collections.getText().length() > 0);

        // The expected values come from the same summaryc request, so no counts are hard-coded.
        JSONObject summary = new JSONObject(Support.post("summaryc", "{\"id\":\"1\"}"));
        String[] keys = {"upaudio", "upvideo", "upbook", "spaudio", "spvideo", "spbook", "sbactive", "sbinactive"};
        int[] views = {R.id.audio_count, R.id.video_count, R.id.book_count, R.id.audio_subsc_count,
                R.id.video_subsc_count, R.id.book_subsc_count, R.id.active_subsc_count, R.id.inactive_subsc_count};
        // keys and views are parallel arrays, and the key is used as the failure message, so a
        // mismatch names its field.
        for (int i = 0; i < keys.length; i++)
            assertEquals(keys[i], String.valueOf(summary.getInt(keys[i])), ((TextView) home.findViewById(views[i])).getText().toString());
        int share = summary.getInt("collections");
        // %,d groups thousands; a share of 1400, for example, must show as 1,400.
        assertEquals(String.format("%,d", share), collections.getText().toString());

        home.findViewById(R.id.upload_content).performClick();
        assertEquals(MediaUpload.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
