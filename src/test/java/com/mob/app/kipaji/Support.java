package com.mob.app.kipaji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.DownloadedMedia;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests and the start: waiting for answers that arrive from other threads (requests,
 * Room) on the paused main looper, finding views by text, requests straight to the gateway
 * stand-in, and pictures of screens.
 */
public final class Support {

    private Support() {
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper until FILE is downloaded and recorded as a download. */
    public static void waitForDownload(File file) {
        LiveData<List<DownloadedMedia>> rows = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).downloadDao().getAllDownloads();
        rows.observeForever(list -> { });
        waitFor(() -> file.exists() && rows.getValue() != null
                && rows.getValue().stream().anyMatch(m -> m.getMediaUrl().equals(file.getPath())));
    }

    /** The first view under VIEW that shows TEXT, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs ACTION while every https request fails as if the server could not be reached, then
     * waits for the app's general error, in a toast or a dialog. */
    public static void serverDown(Runnable action) {
        ShadowToast.reset();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "9");
        try {
            action.run();
            String error = RuntimeEnvironment.getApplication().getString(R.string.general_error);
            waitFor(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
                return error.equals(ShadowToast.getTextOfLatestToast()) || message != null && error.contentEquals(message.getText());
            });
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Posts a JSON body straight to the gateway stand-in's PATH and returns its answer. */
    public static String post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/appsgateway/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File snap(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
