package com.mob.app.kipaji.storage;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DownloadedMediaDao {
    @Query("SELECT * FROM downloaded_media ORDER BY title")
    LiveData<List<DownloadedMedia>> getAllDownloads();

    /**
     * now is "yyyy-MM-dd HH:mm:ss", so the texts compare in time order.
     */
    @Query("SELECT * FROM downloaded_media WHERE subscription_end_date < :now")
    List<DownloadedMedia> getExpiredContent(String now);

    @Query("SELECT COUNT(*) FROM downloaded_media WHERE id = :id")
    int getAvailableDownload(int id);

    @Query("DELETE FROM downloaded_media WHERE id = :id")
    void removeContent(int id);

    /**
     * Downloading an item again replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DownloadedMedia media);
}
