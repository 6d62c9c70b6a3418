package com.mob.app.kipaji.storage;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A notification kept for the notifications screen. An id of 0 makes a new row.
 */
@Entity(tableName = "notification")
public class Notification {
    @PrimaryKey(autoGenerate = true)
    final int id;
    final String title;
    final String content;
    final String date;

    public Notification(int id, String title, String content, String date) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
