/*
 * Checks where the splash screen leads, using Robolectric. When logged out, it moves on to
 * UserActivity after three seconds of main-looper time and fills the category and subcategory
 * tables from the gateway. When logged in, it opens HomeActivity carrying the stored user type.
 * The looper clock is advanced by hand with idleFor, so the screen's delay is measured in
 * simulated time. Database reads go through offMain on another thread.
 */
package com.mob.app.kipaji.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Logged out: categories and subcategories from the gateway are cached, then UserActivity at 3 s. */
    @Test
    public void start() {
        // The gateway is started before the splash is built, because the cache fill is checked at
        // the end of the test.
        Gateway.start();
        AppDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // Both tables are emptied first, so the final wait can only pass on rows the splash wrote
        // in this run.
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM category");
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM subcategory");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The delay is timed before the wait for the cache, which takes real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // At 2900 ms no screen has started yet; the next 100 ms reach the 3 s mark, where
        // UserActivity must have started and the splash must be finishing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(UserActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Polls until category 3 reads as "Books" and subcategory "Drama" maps to id 5, with each
        // read run through offMain.
        Support.waitFor(() -> "Books".equals(offMain(() -> db.cDao().getCategory(3)))
                && Integer.valueOf(5).equals(offMain(() -> db.subDao().getId("Drama"))));
    }

    /** Logged in: HomeActivity with the stored user type. */
    @Test
    public void startLoggedIn() {
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        prefs.setLoginStatus(true);
        prefs.setUserType(0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A full 3 s of looper time is enough for the logged-in branch to start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check, since the stored type is 0.
        assertEquals(0, next.getIntExtra("user", -1));
    }

    /** Room refuses queries on the main thread, which is the test's. */
    private static <T> T offMain(Callable<T> query) {
        try {
            // Blocks on get, so the caller sees the query's value or, through the catch, its
            // failure.
            return Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            // Any failure, including the query's own exception wrapped in an ExecutionException,
            // fails the test as an AssertionError with the cause attached.
            throw new AssertionError(e);
        }
    }
}
