/*
 * Drives MediaUpload's form: choosing a content type from a dialog list, picking files through
 * FilePickerActivity, filling title, description, price and subcategory, and submitting. A full
 * upload shows a breakdown of the price at the 70% contract rate, then a success message. The
 * other test walks through each refusal in the order the form checks them. setUp caches two
 * subcategories and stores user id 1 and the rate before each test; the helpers hold the steps
 * both tests share.
 */
package com.mob.app.kipaji.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.storage.SubCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

    /**
     * The screen under test; each test builds it, and every helper acts on it.
     */
    private MediaUpload activity;

    @Before
    public void setUp() throws Exception {
        Gateway.start();
        // The spinner lists the subcategories that the splash caches (ids as the gateway has them).
        SubCategoryViewModel subcategories = new SubCategoryViewModel(RuntimeEnvironment.getApplication());
        // Inserting through the view model fills the subcategory spinner that the form reads.
        subcategories.insert(new SubCategory(1, "Music", "1"));
        subcategories.insert(new SubCategory(2, "Comedy", "1"));
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        prefs.setUserId("1");
        // The contract rate feeds the breakdown: 70% of 2500 gives the 1,750 checked below.
        prefs.setContractRate(70);
    }

    @Test
    public void upload() throws Exception {
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // An access status of 1 and a certificate let the submit pass the two checks that
        // uploadRefusals shows refusing.
        prefs.setAccessStatus("1");
        prefs.setCertificateAvailability(true);
        activity = Robolectric.buildActivity(MediaUpload.class).setup().get();
        // Index 0 picks the first content type, and the .wav file is picked for it.
        chooseType(0);
        pick(file("song.wav", 1000));
        // Clicking the banner starts a second picker request, this time for the cover.
        activity.findViewById(R.id.banner).performClick();
        pick(file("cover.png", 100));
        // Subcategory index 2; fill waits for more than two spinner entries, so this index exists.
        fill("Song", "2500", 2);
        // A failed upload says so and keeps the form.
        submit();
        // The first confirm is pressed under Support.serverDown; the form is then submitted again
        // with the same fields.
        Support.serverDown(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        submit();

        AlertDialog breakdown = (AlertDialog) ShadowDialog.getLatestDialog();
        String tshs = activity.getString(R.string.tshs);
        assertEquals(tshs + " 2,500", text(breakdown, R.id.amount));
        assertEquals("70%", text(breakdown, R.id.rate));
        // 2500 × 70 / 100 = 1750, shown with the currency prefix and a thousands separator.
        assertEquals(tshs + " 1,750", text(breakdown, R.id.actual_amount));
        breakdown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Passes when a new AlertDialog replaces the breakdown; that dialog carries the result.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != breakdown && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.upload_successful), message());
    }

    /** Each submit is refused at the first missing or wrong part, with its message. */
    @Test
    public void uploadRefusals() throws Exception {
        activity = Robolectric.buildActivity(MediaUpload.class).setup().get();
        submit();
        // With no access status stored, the first refusal is for an inactive account, before any
        // file check.
        assertEquals(activity.getString(R.string.account_inactive), ShadowToast.getTextOfLatestToast());
        new Preferences(activity).setAccessStatus("1");
        submit();
        assertEquals(activity.getString(R.string.attach_media_file), ShadowToast.getTextOfLatestToast());

        chooseType(1);
        File big = file("big.mp4", 0);
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // Sets the length to 512,000,000 bytes without writing data, large enough to be
            // refused for size.
            raf.setLength(512_000_000L);
        }
        pick(big);
        submit();
        assertEquals(activity.getString(R.string.attach_cover_image), ShadowToast.getTextOfLatestToast());
        // The cover comes after the content file, as on the screen: the content file stays too large.
        activity.findViewById(R.id.banner).performClick();
        pick(file("cover.png", 100));
        submit();
        // The size refusal appears as a dialog message, not a toast, so message is used.
        assertEquals(activity.getString(R.string.content_file_size_exceeded), message());

        // Choosing the type again starts a new pick, replacing the oversized file with a small
        // one.
        chooseType(1);
        pick(file("clip.mp4", 1000));
        submit();
        // An empty title is flagged on the field itself through setError.
        assertEquals(activity.getString(R.string.nonempty_field), String.valueOf(((TextView) activity.findViewById(R.id.title)).getError()));
        // Subcategory index 0 does not count as a choice, so the next submit is refused for it.
        fill("Clip", "1000", 0);
        submit();
        assertEquals(activity.getString(R.string.select_subcategory), ShadowToast.getTextOfLatestToast());

        // Without a certificate the breakdown's submit sends nothing and says why.
        ((Spinner) activity.findViewById(R.id.sub_category)).setSelection(1);
        // Index 1 is a real subcategory, so the breakdown dialog opens and its confirm is pressed.
        submit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No certificate was stored in this test, so confirming ends at this message.
        assertEquals(activity.getString(R.string.no_cerficate), message());
    }

    private void submit() {
        activity.findViewById(R.id.submit).performClick();
    }

    private void chooseType(int index) {
        activity.findViewById(R.id.tap_to_add).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick with a null view clicks the row at index in the dialog's list.
        items.performItemClick(null, index, index);
    }

    /** Runs the file picker that the screen started and hands its result back, as Android does. */
    @SuppressWarnings("unchecked")
    private void pick(File file) {
        // Takes the picker intent the screen last started for a result; each pick consumes one.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request).setup().get();
        // The picker's file list is taken as the first child of its content view.
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        Support.waitFor(() -> files.getAdapter() != null);
        int position = ((ArrayAdapter<String>) files.getAdapter()).getPosition(file.getName());
        // The file is found by name in the adapter; a missing name gives -1 and fails here.
        assertTrue(position >= 0);
        files.performItemClick(null, position, position);
        // The picker's result code and intent are delivered back to the screen, as
        // onActivityResult would receive them.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File file(String name, int size) throws Exception {
        // Files go in external storage, where the picker lists them; parent directories are made
        // first.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        // The content is size zero bytes; only the name and size matter here.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private void fill(String title, String price, int subcategory) {
        Spinner spinner = activity.findViewById(R.id.sub_category);
        // More than two entries means the cached subcategories have arrived, so index 2 exists.
        Support.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 2);
        ((TextView) activity.findViewById(R.id.title)).setText(title);
        ((TextView) activity.findViewById(R.id.description)).setText("Made in a test.");
        ((TextView) activity.findViewById(R.id.price)).setText(price);
        spinner.setSelection(subcategory);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String message() {
        // idle runs pending main-looper work so the latest dialog is the one showing the message.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
