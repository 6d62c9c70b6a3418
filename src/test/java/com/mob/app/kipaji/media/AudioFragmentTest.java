/*
 * Drives MediaContentActivity's players against the gateway. Content links open an audio fragment,
 * a video fragment whose full-screen button hands the same player to FullscreenVideoActivity, and
 * a bought book that the reader fetches online. A second test builds a 20 s WAV and checks that an
 * unbought preview ends at 00:15. It then downloads audio with MediaDownload and checks that it
 * plays after decryption to a cache file. link and open build the screen from a view link or from
 * a tag and bundle; endTime advances the main looper until the end-time label shows a length.
 */
package com.mob.app.kipaji.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.PlayerView;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.MediaDownload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import gateway.Gateway;
import gateway.Purchases;

@RunWith(RobolectricTestRunner.class)
public class AudioFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Audio preview, video with its full screen, and a bought book read online. */
    @Test
    public void play() {
        Gateway.start();
        MediaContentActivity audio = link("3");
        Support.waitFor(() -> player(audio) instanceof AudioFragment);
        // endTime waits for the label, so this check runs only after the player has loaded the
        // clip.
        assertEquals("00:01", endTime(audio));

        MediaContentActivity video = link("4");
        Support.waitFor(() -> player(video) instanceof VideoFragment);
        PlayerView playerView = video.findViewById(R.id.playerView);
        playerView.findViewById(R.id.exo_fullscreen_button).performClick();
        FullscreenVideoActivity full = Robolectric.buildActivity(FullscreenVideoActivity.class,
                shadowOf(video).getNextStartedActivity()).setup().get();
        // assertSame shows that the full-screen activity reuses the fragment's player object
        // instead of building a new one.
        assertSame(playerView.getPlayer(), ((PlayerView) full.findViewById(R.id.playerView)).getPlayer());

        // Buying content 5 for user 9101 and logging that user in are what the book screen's read
        // button depends on below.
        Purchases.add("9101", "5");
        Preferences preferences = new Preferences(context);
        preferences.setLoginStatus(true);
        preferences.setUserId("9101");
        MediaContentActivity book = link("5");
        View read = book.findViewById(R.id.read);
        // The read button is polled for, since it may turn visible only after the screen's own
        // loading.
        Support.waitFor(() -> read.getVisibility() == View.VISIBLE);
        read.performClick();
        Intent reader = shadowOf(book).getNextStartedActivity();
        // The tag "url" marks online reading, as opposed to the "download" tag used for local
        // copies.
        assertEquals("url", reader.getStringExtra("tag"));
        TextView pdf = Robolectric.buildActivity(BookReaderActivity.class, reader).setup().get().findViewById(R.id.pdfViewer);
        // The reader labels the title and the fetched size; \d+ accepts any byte count.
        Support.waitFor(() -> pdf.getText().toString().matches("Evening Stories \\(\\d+ bytes\\)"));
        // A book that can't be fetched says so.
        Robolectric.buildActivity(BookReaderActivity.class, new Intent(context, BookReaderActivity.class).putExtra("tag", "url")
                .putExtra("url", "https://gateway.example/files/none.pdf").putExtra("title", "None")).setup();
        // Only the toast is checked; the failing reader built above is not kept.
        Support.waitFor(() -> context.getString(R.string.open_pdf_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A 15 s preview of what is not bought; a download (MediaDownload), decrypted first. */
    @Test
    public void previewClipping() throws Exception {
        Gateway.start();
        new Preferences(context).setLoginStatus(true);
        File wav = new File(context.getCacheDir(), "tone.wav");
        // 44 header bytes, then 8000 one-byte samples a second for 20 s: 160000 data bytes, so
        // 160044 in all.
        byte[] tone = new byte[44 + 8000 * 20];
        // Writes a little-endian RIFF/WAVE header: the RIFF size is the length minus its first 8
        // bytes, then a 16-byte fmt chunk (PCM format 1, one channel, 8000 Hz, 8000 bytes a
        // second, block align 1, 8 bits a sample), then the data chunk size.
        ByteBuffer.wrap(tone).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(tone.length - 8)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
                .putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000 * 20);
        Files.write(wav.toPath(), tone);
        // The file lasts 20 s, yet logged in with no purchase the medial_list screen shows 00:15.
        assertEquals("00:15", endTime(open("medial_list", Uri.fromFile(wav).toString()).get()));

        HashMap<String, String> audio = new HashMap<>();
        audio.put("id", "3");
        audio.put("media_tag", "audio");
        // The real content link comes from the gateway's uploadfetch answer, read from its
        // content_link field.
        audio.put("url", new JSONObject(Support.post("uploadfetch", "{\"id\":\"3\"}")).getString("content_link"));
        new MediaDownload(context).downLoadMedia(audio);
        // The download is awaited under library/audio followed by the item id.
        File download = new File(context.getFilesDir(), "kipaji/library/audio/3");
        Support.waitForDownload(download);
        // Played with the "download" tag, the clip shows 00:01 again, so the stored file was
        // turned back into playable audio.
        assertEquals("00:01", endTime(open("download", download.getPath()).get()));
        // The decrypted copy is private to the app.
        assertTrue(new File(context.getCacheDir(), "tmp_xq.mp3").exists());
        // A download that can't be decrypted says so, and its screen still closes.
        ActivityController<MediaContentActivity> broken = open("download", new File(context.getFilesDir(), "none").getPath());
        Support.waitFor(() -> context.getString(R.string.pal_audio_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Destroying the controller checks that the screen closes after the failure without
        // throwing.
        broken.destroy();
    }

    private static MediaContentActivity link(String contentId) {
        // content_id picks the item and uid is 0, as in MediaContentActivityTest's link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example?content_id=" + contentId + "&uid=0"));
        return Robolectric.buildActivity(MediaContentActivity.class, intent).setup().get();
    }

    /**
     * Builds the screen from extras instead of a link: tag chooses the source, and the bundle
     * carries id 3, an amount of 1000, the audio media tag and the url.
     */
    private static ActivityController<MediaContentActivity> open(String tag, String url) {
        HashMap<String, String> item = new HashMap<>();
        item.put("id", "3");
        item.put("amount", "1000");
        item.put("media_tag", "audio");
        item.put("url", url);
        Intent intent = new Intent().putExtra("tag", tag).putExtra("bundle", item);
        return Robolectric.buildActivity(MediaContentActivity.class, intent).setup();
    }

    private static Fragment player(MediaContentActivity screen) {
        // Whatever fragment sits in R.id.container is the player, or null until one is added.
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The audio's length, as the end-time label shows it once the player knows it. */
    private static String endTime(MediaContentActivity screen) {
        TextView end = screen.findViewById(R.id.player_end_time);
        // Ten seconds of wall-clock time bound the loop, since looper time alone would never run
        // out.
        long stop = System.currentTimeMillis() + 10000;
        // An empty label or 00:00 means the length is not known yet.
        while (end.getText().length() == 0 || end.getText().toString().equals("00:00")) {
            // The player's thread waits on the clock, which only runs on here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (System.currentTimeMillis() > stop) throw new AssertionError("no duration shown");
        }
        return end.getText().toString();
    }
}
