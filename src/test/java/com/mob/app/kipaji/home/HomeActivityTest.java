/*
 * Opens HomeActivity and SearchActivity under Robolectric against the local gateway as the seeded
 * creator (user 0, id 1), the seeded spectator (user 1, id 2) or a logged-out guest. It checks the
 * drawer, the toolbar actions, the media lists and search. login() writes the session to
 * Preferences before any screen is built, because the drawer is shaped from it at setup. next()
 * idles the main looper before taking the next started intent; each call consumes one, so the
 * checks must follow their clicks in order. Lists load in the background, so text is looked up
 * inside Support.waitFor.
 */
package com.mob.app.kipaji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.downloads.ContentLifespanChecker;
import com.mob.app.kipaji.entry.LoginActivity;
import com.mob.app.kipaji.launch.UserActivity;
import com.mob.app.kipaji.media.MediaContentActivity;
import com.mob.app.kipaji.notification.NotificationActivity;
import com.mob.app.kipaji.profile.ProfileActivity;
import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.storage.SubCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Home as the app opens it, for the seeded creator (1) or spectator (2). */
    private static HomeActivity home(int user, boolean loggedIn) {
        login(user, loggedIn);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static void login(int user, boolean loggedIn) {
        Gateway.start();
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setLoginStatus(loggedIn);
        preferences.setUserType(user);
        // Creator type 0 maps to seeded id 1; every other type maps to id 2.
        preferences.setUserId(user == 0 ? "1" : "2");
    }

    private static Intent next(HomeActivity activity, Class<?> screen) {
        // Idling the main looper for 300 ms lets posts delayed by up to that long run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 1 for each shown item of: creators, uploads, library, downloads, wallet, contract. */
    private static String visibleItems(HomeActivity activity) {
        // Appends one digit per item in the fixed order of the array; for example, 010001 means
        // only uploads and contract are shown.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder visible = new StringBuilder();
        for (int id : new int[]{R.id.nav_sp, R.id.nav_uploads, R.id.nav_library, R.id.nav_downloads, R.id.nav_wallet, R.id.nav_contract})
            visible.append(menu.findItem(id).isVisible() ? 1 : 0);
        return visible.toString();
    }

    private static SearchActivity search(String page, String query) {
        Gateway.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("tag", page);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.search)).setText(query);
        return activity;
    }

    @Test
    public void home() throws Exception {
        HomeActivity activity = home(1, true);
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header shows the user's name once the profile has loaded, and only then is it
        // clicked.
        Support.waitFor(() -> Support.find(header, "Neema Spectator") != null);
        header.performClick();
        // The header opens the profile with the same user extra.
        assertEquals(1, next(activity, ProfileActivity.class).getIntExtra("user", -1));
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals("media", next(activity, SearchActivity.class).getStringExtra("tag"));
        shadowOf(activity).clickMenuItem(R.id.action_notification);
        next(activity, NotificationActivity.class);

        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The lifespan check is scheduled as a repeating alarm every 30000 ms, that is, 30
        // seconds.
        assertEquals(30000, alarm.getIntervalMs());
        Intent checker = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ContentLifespanChecker.class.getName(), checker.getComponent().getClassName());
        // getReceiverInfo throws NameNotFoundException when the checker is not declared as a
        // receiver, so this call is itself the assertion.
        activity.getPackageManager().getReceiverInfo(checker.getComponent(), 0);

        logout(activity);
        assertFalse(new Preferences(activity).getLoginStatus());
    }

    private static void logout(HomeActivity activity) {
        activity.findViewById(R.id.logout).performClick();
        // Idling first lets the confirmation dialog appear before its positive button is pressed;
        // confirming ends on UserActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(activity, UserActivity.class);
    }

    @Test
    public void drawerItemsByUserTypeAndLogin() {
        HomeActivity creator = home(0, true);
        // Creator: uploads and contract only.
        assertEquals("010001", visibleItems(creator));
        // The creator's contract rate is stored after the screen opens; the wait lets it reach 70
        // before the next screen is built.
        Support.waitFor(() -> new Preferences(creator).getContractRate() == 70);
        // Logged-in spectator: creators, library, downloads and wallet.
        assertEquals("101110", visibleItems(home(1, true)));

        HomeActivity guest = home(1, false);
        // A guest sees only creators and has no logout button.
        assertEquals("100000", visibleItems(guest));
        assertEquals(View.GONE, guest.findViewById(R.id.logout).getVisibility());
        ((NavigationView) guest.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.login).performClick();
        // The header's login button sends the guest to LoginActivity as a spectator.
        assertEquals(1, next(guest, LoginActivity.class).getIntExtra("user", -1));
    }

    @Test
    public void browseMedia() throws Exception {
        // The subcategories as the splash caches them.
        Thread insert = new Thread(() -> AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).subDao()
                .insert(new SubCategory(1, "Music", "1")));
        insert.start();
        // The insert is joined so that the subcategory is stored before Home reads it.
        insert.join();
        HomeActivity activity = home(1, false);
        View root = activity.findViewById(R.id.container);
        Support.waitFor(() -> Support.find(root, "Music") != null && Support.find(root, "Coast Rhythm") != null
                && Support.find(root, "Evening Laughs") != null);
        View card = Support.find(root, "Coast Rhythm");
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        // The walk climbs from the title to the row whose parent is a RecyclerView; the other
        // title missing from that list shows the two are in different lists.
        assertNull(Support.find((View) card.getParent(), "Evening Laughs"));
        ((TabLayout) root.findViewById(R.id.tabs)).getTabAt(2).select();
        // Selecting the tab at index 2 loads the list that holds Evening Stories.
        Support.waitFor(() -> Support.find(root, "Evening Stories") != null);

        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        // The climb above stops at the first view with a click listener, which is the card or one
        // of its parents.
        card.performClick();
        Intent content = next(activity, MediaContentActivity.class);
        assertEquals("medial_list", content.getStringExtra("tag"));
        @SuppressWarnings("unchecked")
        Map<String, String> item = (Map<String, String>) content.getSerializableExtra("bundle");
        assertEquals("audio", item.get("media_tag"));

        // A failed load offers retry, which loads the list.
        HomeActivity[] failed = new HomeActivity[1];
        // The one-slot array lets the lambda hand back the Home built while the server is down.
        Support.serverDown(() -> failed[0] = home(1, false));
        View again = failed[0].findViewById(R.id.container), retry = again.findViewById(R.id.retry);
        Support.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // Retry appears after the failed load, and clicking it with the server back loads the
        // list.
        retry.performClick();
        Support.waitFor(() -> Support.find(again, "Coast Rhythm") != null);
    }

    @Test
    public void search() {
        // A creator searches among their own uploads, then logs out: the next search is a guest's.
        login(0, true);
        // The logged-in creator's media search for stories finds their own upload.
        View own = search("media", "stories").findViewById(R.id.recycler_view);
        Support.waitFor(() -> Support.find(own, "Evening Stories") != null);
        // Logging out through a creator's Home clears the session, so the searches below run as a
        // guest.
        logout(home(0, true));

        RecyclerView list = search("media", "coast").findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter() instanceof MediaResultsAdapter);
        Support.waitFor(() -> Support.find(list, "Coast Rhythm") != null);
        // The coast query does not match Evening Laughs.
        assertNull(Support.find(list, "Evening Laughs"));
        View creators = search("creators", "juma").findViewById(R.id.recycler_view);
        Support.waitFor(() -> Support.find(creators, "Juma Creations") != null);
    }

    @Test
    public void searchNoResult() {
        for (String page : new String[]{"media", "creators"}) {
            TextView noRecord = search(page, "nothing like this").findViewById(R.id.no_record);
            Support.waitFor(() -> noRecord.getVisibility() == View.VISIBLE);
            // Each page has its own empty-result text.
            assertEquals(page.equals("media") ? "No media found." : "No creators found.", noRecord.getText().toString());
        }
        // A failed search offers retry, which searches again.
        SearchActivity[] failed = new SearchActivity[1];
        Support.serverDown(() -> failed[0] = search("media", "coast"));
        View retry = failed[0].findViewById(R.id.retry);
        // Retry is checked without a wait, because it is already shown when serverDown returns.
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        Support.waitFor(() -> Support.find(failed[0].findViewById(R.id.recycler_view), "Coast Rhythm") != null);
    }
}
