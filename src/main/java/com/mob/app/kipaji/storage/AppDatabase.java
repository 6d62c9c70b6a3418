/*
 * Builds the Room database once per process and hands out one DAO per table.
 */
package com.mob.app.kipaji.storage;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one database: categories, subcategories, notifications and downloads. Queries run
 * off the main thread (the view models use AsyncTask).
 */
@Database(entities = {Category.class, SubCategory.class, Notification.class, DownloadedMedia.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    public abstract CategoryDao cDao();

    public abstract SubCategoryDao subDao();

    public abstract NotificationDao notificationDao();

    public abstract DownloadedMediaDao downloadDao();

    public static AppDatabase getDatabase(Context context) {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from both building one.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is kept so the singleton holds on to no activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "kipaji_db").build();
                }
            }
        }
        return instance;
    }
}
