/*
 * Takes a creator through the uploads screen. A new item is posted to the gateway as creator 1,
 * subcategories are stored locally for the edit form, and Preferences set the user for the home
 * screen. The list is opened from the drawer after a failed first load. A book row must open the
 * reader, and the new row must open the media page. From the media page the item is edited and
 * then deleted. Results are read back with find, which lists creator 1's uploads straight from the
 * gateway.
 */
package com.mob.app.kipaji.uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.media.AudioFragment;
import com.mob.app.kipaji.media.BookReaderActivity;
import com.mob.app.kipaji.media.MediaUpload;
import com.mob.app.kipaji.media.SubCategoryViewModel;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.storage.SubCategory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class UploadsFragmentTest {

    @Test
    public void uploads() throws Exception {
        Gateway.start();
        // The creator's own item to edit and delete, with the files of the seeded audio.
        JSONObject seeded = find("Coast Rhythm");
        // nanoTime makes the name unique, so row and find match only this item.
        String name = "Mine " + System.nanoTime();
        // content_type 1 is the kind the media page shows with AudioFragment, as asserted below.
        Support.post("uploadc", new JSONObject().put("service_provider", "1").put("content_type", "1").put("name", name)
                .put("description", "First words.").put("price", "700").put("subcategory", "1")
                .put("content_link", seeded.getString("content_link")).put("banner_link", seeded.getString("banner_link")).toString());
        // The edit form's spinner is filled from these local rows; selection 2 later comes back as
        // Comedy in the edited item.
        SubCategoryViewModel subcategories = new SubCategoryViewModel(RuntimeEnvironment.getApplication());
        subcategories.insert(new SubCategory(1, "Music", "1"));
        subcategories.insert(new SubCategory(2, "Comedy", "1"));
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // Stored before the home screen is built, so it starts as creator 1.
        prefs.setUserId("1");
        prefs.setAccessStatus("1");
        prefs.setCertificateAvailability(true);

        // user 0 opens home as a creator, where the spectator tests pass 1.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("user", 0)).setup().get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Frames let the opening slide reach its end before a menu item is picked.
        frames(home.getWindow().getDecorView());
        // A failed request offers retry, which loads the list.
        Support.serverDown(() -> {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_uploads, 0);
            // The menu pick closes the drawer, and the drawn frames let that slide finish.
            frames(home.getWindow().getDecorView());
        });
        View retry = home.findViewById(R.id.container).findViewById(R.id.retry);
        Support.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Waits until the rows requested by retry have arrived and the list holds more than three
        // of them.
        Support.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);

        // A book row opens BookReaderActivity directly with its title and file, not the media
        // page.
        row(list, "Evening Stories").performClick();
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("Evening Stories", reader.getStringExtra("title"));
        assertTrue(reader.getStringExtra("url").endsWith("stories.pdf"));

        // The posted audio item opens MediaContentActivity instead.
        row(list, name).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaContentActivity.class.getName(), open.getComponent().getClassName());
        MediaContentActivity content = Robolectric.buildActivity(MediaContentActivity.class, open).setup().get();
        assertEquals(name, ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertTrue(content.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AudioFragment);

        content.findViewById(R.id.edit_btn).performClick();
        MediaUpload edit = Robolectric.buildActivity(MediaUpload.class, shadowOf(content).getNextStartedActivity()).setup().get();
        // The form opens filled with the item's stored values, here the price of 700 that was
        // posted.
        assertEquals("700", ((TextView) edit.findViewById(R.id.price)).getText().toString());
        ((TextView) edit.findViewById(R.id.description)).setText("Edited words.");
        Spinner spinner = edit.findViewById(R.id.sub_category);
        // Waits for the spinner adapter to be filled from the local subcategories.
        Support.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 2);
        spinner.setSelection(2);
        edit.findViewById(R.id.submit).performClick();
        // Submit first shows a breakdown dialog; its positive button is what sends the change.
        AlertDialog breakdown = (AlertDialog) ShadowDialog.getLatestDialog();
        breakdown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The loader is a ProgressDialog, which is not an androidx AlertDialog, so this waits past
        // it to the answer.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != breakdown && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(edit.getString(R.string.changes_saved), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The gateway returns subcategory as its name and keeps content_type unchanged by the
        // edit.
        JSONObject edited = find(name);
        assertEquals("Edited words.", edited.getString("description"));
        assertEquals("Comedy", edited.getString("subcategory"));
        assertEquals("1", edited.getString("content_type"));

        // Delete asks for a reason and keeps the dialog open until one is given.
        content.findViewById(R.id.delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idle so that the dialog's show has run and its views can be found.
        shadowOf(Looper.getMainLooper()).idle();
        EditText reason = ask.findViewById(R.id.reason);
        // With an empty reason this only sets the field error.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(content.getString(R.string.nonempty_field), String.valueOf(reason.getError()));
        assertTrue(ask.isShowing());
        reason.setText("Uploaded twice.");
        // A failed delete closes the loader with an error; the screen stays.
        Support.serverDown(() -> ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // The latest dialog is the loader, and the error has closed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(content.isFinishing());
        content.findViewById(R.id.delete).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) again.findViewById(R.id.reason)).setText("Uploaded twice.");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A delete that succeeds finishes the media page.
        Support.waitFor(content::isFinishing);
    }

    /** Draws frames for a second, as the screen would: the drawer slides to its end. */
    private static void frames(View view) {
        // The canvas is the window's size; each draw runs one step of the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms add up to about one second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.draw(canvas);
        }
    }

    /** The row showing that title, scrolled into view. */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling binds the holder for position i; positions off screen have
            // no holder and return null.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows are matched on the text of their title view.
            if (holder != null && title.equals(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString()))
                return holder.itemView;
        }
        throw new AssertionError(title + " not listed");
    }

    private static JSONObject find(String name) throws Exception {
        // uploadsc with id 1 lists creator 1's items as a JSON array.
        JSONArray list = new JSONArray(Support.post("uploadsc", "{\"id\":\"1\"}"));
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("name").equals(name)) return list.getJSONObject(i);
        throw new AssertionError(name + " not found");
    }
}
