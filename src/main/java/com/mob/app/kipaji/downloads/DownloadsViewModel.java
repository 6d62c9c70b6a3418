/*
 * Gives the downloads screens one view of the downloaded_media table. The LiveData list is fetched
 * once in the constructor and shared by every caller of getAllDownloads. The two lookups run their
 * DAO query on an AsyncTask and wait on get() for the answer. removeContent and insert hand the
 * DAO call to AsyncTask's background executor and return without waiting.
 */
package com.mob.app.kipaji.downloads;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.DownloadedMedia;
import com.mob.app.kipaji.storage.DownloadedMediaDao;
import com.mob.app.kipaji.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps DownloadedMediaDao. The list comes as LiveData; the lookups block the calling thread
 * until the background query finishes.
 */
public class DownloadsViewModel extends AndroidViewModel {
    /**
     * Taken from the shared AppDatabase; every query and write in this class goes through it.
     */
    private final DownloadedMediaDao downloadDao;
    /**
     * Built once, so every observer shares the same LiveData, and Room refreshes it after each
     * write to the table.
     */
    private final LiveData<List<DownloadedMedia>> downloads;

    public DownloadsViewModel(@NonNull Application application) {
        super(application);
        downloadDao = AppDatabase.getDatabase(application).downloadDao();
        downloads = downloadDao.getAllDownloads();
    }

    LiveData<List<DownloadedMedia>> getAllDownloads() {
        return downloads;
    }

    /**
     * Rows whose subscription ended before now; an empty list if the lookup fails.
     */
    List<DownloadedMedia> getExpiredContent() {
        // The pattern must match the form stored in subscription_end_date, since the DAO compares
        // the two as text.
        String now = new DateFormatter().getCurDate("yyyy-MM-dd HH:mm:ss");
        try {
            // get() blocks this thread until doInBackground returns; an interruption or a query
            // error lands in the catch.
            return new ExpiredAsyncTask(downloadDao).execute(now).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 1 when the item is downloaded, 0 when not or when the lookup fails.
     */
    public int getAvailableDownload(int id) {
        int count = 0;
        try {
            // If get() throws, count keeps its starting 0, so a failed lookup reads the same as
            // not downloaded.
            count = new CountAsyncTask(downloadDao).execute(id).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns before the row is deleted.
     */
    void removeContent(int id) {
        // Queued on AsyncTask's serial executor, so it runs after any earlier insert or remove
        // made through this class.
        AsyncTask.execute(() -> downloadDao.removeContent(id));
    }

    public void insert(DownloadedMedia media) {
        // Shares that serial executor with removeContent, so a remove and then an insert of the
        // same id run in that order.
        AsyncTask.execute(() -> downloadDao.insert(media));
    }

    /**
     * Static, so the task holds only the DAO and no reference to the view model.
     */
    private static class ExpiredAsyncTask extends AsyncTask<String, Void, List<DownloadedMedia>> {
        private final DownloadedMediaDao downloadDao;

        ExpiredAsyncTask(DownloadedMediaDao downloadDao) {
            this.downloadDao = downloadDao;
        }

        @Override
        protected List<DownloadedMedia> doInBackground(String... now) {
            // Only the first argument is read; execute(now) passes exactly one.
            return downloadDao.getExpiredContent(now[0]);
        }
    }

    private static class CountAsyncTask extends AsyncTask<Integer, Void, Integer> {
        private final DownloadedMediaDao downloadDao;

        CountAsyncTask(DownloadedMediaDao downloadDao) {
            this.downloadDao = downloadDao;
        }

        @Override
        protected Integer doInBackground(Integer... id) {
            return downloadDao.getAvailableDownload(id[0]);
        }
    }
}
