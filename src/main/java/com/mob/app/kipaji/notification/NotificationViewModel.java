/*
 * Exposes all stored notifications as LiveData and inserts new ones off the main thread. The
 * constructor fetches the DAO and its LiveData once, and getAllNotifications returns that same
 * object to every observer.
 */
package com.mob.app.kipaji.notification;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.Notification;
import com.mob.app.kipaji.storage.NotificationDao;

import java.util.List;

public class NotificationViewModel extends AndroidViewModel {
    private NotificationDao notificationDao;
    private LiveData<List<Notification>> notificationList;

    public NotificationViewModel(@NonNull Application application) {
        super(application);
        AppDatabase appDatabase = AppDatabase.getDatabase(application);
        notificationDao = appDatabase.notificationDao();
        // The query LiveData is created once here, so all observers share the same stream of
        // results.
        notificationList = notificationDao.getAllNotifications();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    LiveData<List<Notification>> getAllNotifications() {
        return notificationList;
    }

    /**
     * Room-style DAOs reject writes on the main thread, so each insert runs in a new AsyncTask.
     */
    public void insert(Notification notification) {
        new InsertAsyncTask(notificationDao).execute(notification);
    }

    private static class InsertAsyncTask extends AsyncTask<Notification, Void, Void> {
        private NotificationDao notificationDao;

        InsertAsyncTask(NotificationDao notificationDao) {
            this.notificationDao = notificationDao;
        }

        @Override
        protected Void doInBackground(Notification... notifications) {
            // Only the first argument is inserted; insert always passes exactly one notification.
            notificationDao.insert(notifications[0]);
            return null;
        }
    }
}
