/*
 * Room access to the notification table: a live list ordered newest first by generated id, and a
 * plain insert for new rows.
 */
package com.mob.app.kipaji.storage;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NotificationDao {
    /**
     * Newest first.
     */
    @Query("SELECT * FROM notification ORDER BY id DESC")
    LiveData<List<Notification>> getAllNotifications();

    @Insert
    void insert(Notification notification);
}
