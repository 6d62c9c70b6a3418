/*
 * Follows a bought book through the library. A purchase of content 5 for user 9301 is registered,
 * Home opens at the library, and its single row leads to a content screen that shows 30 days left
 * and downloads the book. The stored download must not contain the PDF marker. Reopened as a
 * download, it must give a file in the reader's cache whose bytes equal those fetched from the
 * book's own URL.
 */
package com.mob.app.kipaji.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.media.BookReaderActivity;
import com.mob.app.kipaji.media.MediaContentActivity;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import gateway.Gateway;
import gateway.Purchases;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The download is awaited at this path; its last segment matches the content id bought below.
     */
    private final File file = new File(app.getFilesDir(), "kipaji/library/books/5");

    /**
     * A bought book in the library: its days left, then downloaded for offline use, kept encrypted,
     * and opened as a download, decrypted to the original.
     */
    @Test
    public void library() throws Exception {
        Gateway.start();
        // The purchase's user id and the logged-in user id agree, so the library lists exactly
        // this book.
        Purchases.add("9301", "5");
        Preferences preferences = new Preferences(app);
        preferences.setLoginStatus(true);
        preferences.setUserId("9301");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("goto_library", "yes")).setup();
        HomeActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Exactly one row is expected, for the one purchase.
        Support.waitFor(() -> list.getChildCount() == 1);
        // A failed reload offers retry.
        Support.serverDown(() -> controller.pause().resume());
        // The retry view is looked up inside R.id.container, which hosts the library, and must
        // turn visible.
        Support.waitFor(() -> home.findViewById(R.id.container).findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        // The row from the earlier successful load is still in the list after the failed reload.
        View row = list.getChildAt(0);
        assertEquals("Evening Stories", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.view).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        MediaContentActivity screen = Robolectric.buildActivity(MediaContentActivity.class, open).setup().get();
        assertEquals("30 day(s)", ((TextView) screen.findViewById(R.id.time_remaining)).getText().toString());
        screen.findViewById(R.id.download).performClick();
        Support.waitForDownload(file);
        // ISO-8859-1 maps every byte to one char, so raw %PDF header bytes would appear in the
        // string; their absence shows the stored file is not the plain PDF.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("%PDF"));

        @SuppressWarnings("unchecked")
        HashMap<String, String> book = new HashMap<>((Map<String, String>) open.getSerializableExtra("bundle"));
        // The original bytes are read straight from the book's URL for the comparison at the end.
        byte[] original = new URL(book.get("url")).openStream().readAllBytes();
        // Pointing url at the downloaded file and tagging the intent "download" opens the book as
        // the local copy.
        book.put("url", file.getPath());
        Intent intent = new Intent().putExtra("tag", "download").putExtra("bundle", book);
        MediaContentActivity download = Robolectric.buildActivity(MediaContentActivity.class, intent).setup().get();
        download.findViewById(R.id.read).performClick();
        BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class,
                shadowOf(download).getNextStartedActivity()).setup().get();
        TextView pdf = reader.findViewById(R.id.pdfViewer);
        // The reader's label shows the temporary file name and its byte count; it matches only
        // once that file holds as many bytes as the original.
        Support.waitFor(() -> pdf.getText().toString().equals("tmp_ncds.pdf (" + original.length + " bytes)"));
        File plain = new File(reader.getCacheDir(), "tmp_ncds.pdf");
        // Byte-for-byte equality with the original shows the decrypted copy is complete.
        assertArrayEquals(original, Files.readAllBytes(plain.toPath()));
    }
}
