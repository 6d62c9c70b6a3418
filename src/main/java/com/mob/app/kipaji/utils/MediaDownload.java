package com.mob.app.kipaji.utils;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.mob.app.kipaji.downloads.DownloadsViewModel;
import com.mob.app.kipaji.storage.DownloadedMedia;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a bought item for offline use: the file is fetched into
 * files/kipaji/library/{audio|video|books}/, encrypted as it arrives (EncoDecode), and recorded
 * as DownloadedMedia. A failed download leaves no file and no record.
 */
public class MediaDownload {
    private final Context context;
    private final DownloadsViewModel downloadsViewModel;

    public MediaDownload(Context context) {
        this.context = context.getApplicationContext();
        downloadsViewModel = ViewModelProvider.AndroidViewModelFactory
                .getInstance((Application) this.context).create(DownloadsViewModel.class);
    }

    /**
     * Takes a library row (id, title, name, amount, url, media_tag, banner_link, description,
     * purchase_start, purchase_end) and returns at once; the work runs on its own thread.
     */
    public void downLoadMedia(Map<String, String> media) {
        new Thread(() -> download(media)).start();
    }

    private void download(Map<String, String> media) {
        String id = media.get("id");
        String mediaTag = media.get("media_tag");
        String folder = "audio".equalsIgnoreCase(mediaTag) ? Config.AUDIO_FOLDER_NAME
                : "video".equalsIgnoreCase(mediaTag) ? Config.VIDEO_FOLDER_NAME : Config.BOOK_FOLDER_NAME;
        File dir = new File(context.getFilesDir(), Config.PARENT_FOLDER_NAME + File.separator
                + Config.LIBRARY_FOLDER_NAME + File.separator + folder);
        File target = new File(dir, id);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) return;
            HttpURLConnection connection = (HttpURLConnection) new URL(media.get("url")).openConnection();
            try (InputStream in = connection.getInputStream()) {
                EncoDecode.encode(in, target, context);
            } finally {
                connection.disconnect();
            }
            downloadsViewModel.insert(new DownloadedMedia(Integer.parseInt(id), media.get("title"),
                    media.get("name"), media.get("amount"), target.getPath(), mediaTag,
                    media.get("banner_link"), media.get("description"),
                    media.get("purchase_start"), media.get("purchase_end")));
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
        }
    }
}
