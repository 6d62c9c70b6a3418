/*
 * Robolectric tests of downloaded media. The first test seeds one row through DownloadsViewModel
 * and opens Home. It then switches to the downloads page from the drawer, waits for the title in
 * the grid, deletes the row and waits for the grid to empty. The second test seeds one expired and
 * one running row, each with a real file, and calls ContentLifespanChecker directly. Rows are
 * written and removed away from the main thread, so each step polls with Support.waitFor until the
 * count query or the grid reflects the change.
 */
package com.mob.app.kipaji.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.storage.DownloadedMedia;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created from the application rather than from an activity, so it lives outside any screen
     * the tests open and can change rows while a screen is showing.
     */
    private final DownloadsViewModel downloads = ViewModelProvider.AndroidViewModelFactory.getInstance(app)
            .create(DownloadsViewModel.class);

    /** A downloaded item, listed in the drawer's downloads page. */
    @Test
    public void downloads() {
        // The session and the row are stored before Home is built, so both are in place from its
        // first start.
        Preferences preferences = new Preferences(app);
        preferences.setLoginStatus(true);
        preferences.setUserId("2");
        // The file at this path is never written. Only its path is recorded in the row.
        insert(9401, "An Offline Tune", new File(app.getFilesDir(), "9401"), 5);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open at once and its menu action can
        // run.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        // Robolectric runs no close animation: closing at once calls back as its end would.
        drawer.closeDrawer(GravityCompat.START, false);
        // The grid fills only after the query result reaches the main looper, so it is polled
        // rather than checked once.
        Support.waitFor(() -> listed(home.findViewById(R.id.recycler_view), "An Offline Tune"));
        // Once the last download goes, the grid is emptied too.
        downloads.removeContent(9401);
        Support.waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildCount() == 0);
    }

    /** Past its end day a download goes with its file; one still running stays. */
    @Test
    public void expiredDownloadsRemoved() throws Exception {
        // Each file gets one byte so that it exists, which lets the test see whether it was
        // deleted.
        File expired = new File(app.getFilesDir(), "9402"), running = new File(app.getFilesDir(), "9403");
        Files.write(expired.toPath(), new byte[]{1});
        Files.write(running.toPath(), new byte[]{2});
        // With the end two days back, the row's end text sorts below the current time text in the
        // same format, so the row counts as expired. With the end two days ahead (the next line),
        // it sorts above and the row stays.
        insert(9402, "Expired", expired, -2);
        insert(9403, "Running", running, 2);
        // onReceive is called by hand with an intent aimed at the receiver, just as a delivered
        // broadcast would call it.
        new ContentLifespanChecker().onReceive(app, new Intent(app, ContentLifespanChecker.class));
        // Removal finishes on another thread, so the test waits for the count to fall to 0 before
        // checking the files.
        Support.waitFor(() -> downloads.getAvailableDownload(9402) == 0);
        assertFalse(expired.exists());
        assertTrue(running.exists());
        assertEquals(1, downloads.getAvailableDownload(9403));
    }

    /**
     * The end is now plus endInDays and the start is 30 days before the end. Both use the
     * yyyy-MM-dd HH:mm:ss text that the expiry query compares as plain strings.
     */
    private void insert(int id, String title, File file, int endInDays) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime end = LocalDateTime.now().plusDays(endInDays);
        downloads.insert(new DownloadedMedia(id, title, "Juma Creations", "1000", file.getPath(), "audio", "",
                "A tune.", end.minusDays(30).format(format), end.format(format)));
        // getAvailableDownload counts rows with this id. It reads 1 only once the insert made on
        // another thread has landed.
        Support.waitFor(() -> downloads.getAvailableDownload(id) == 1);
    }

    /**
     * Only the grid's current children are checked. A null grid, not yet created, counts as not
     * listed.
     */
    private static boolean listed(RecyclerView grid, String title) {
        for (int i = 0; grid != null && i < grid.getChildCount(); i++)
            if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString())) return true;
        return false;
    }
}
