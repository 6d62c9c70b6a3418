/*
 * Posts one system notification. The title and subtitle come from the bundle, and the caller's
 * intent is wrapped in a PendingIntent that runs when the notification is tapped. On Android 8 and
 * later, the "channel-01" channel is created before posting.
 */
package com.mob.app.kipaji.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mob.app.kipaji.R;

class Notification {
    private Context context;
    private static final String CHANNEL_ID = "notify_me";

    Notification(Context context) {
        this.context = context;
    }

    public void show(Intent intent, Bundle bundle) {
        // Empty strings are used when no bundle is passed, so the builder still gets text values.
        String title = "";
        String subtitle = "";
        if(bundle != null) {
            title = bundle.getString("notification_title");
            subtitle = bundle.getString("notification_subtitle");
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras with the newest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one with an existing id is allowed, so this
        // runs on every call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel =
                    new NotificationChannel("channel-01", "Channel 01", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        // This id must equal the channel created above, or newer Android versions will not show
        // the notification.
        String channelId = "channel-01";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_logo_iconn)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(subtitle))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setSound(soundUri)
                .setAutoCancel(true);
        // The fixed id 0 means each new notification replaces the one shown before it.
        NotificationManagerCompat.from(context).notify(0, notificationBuilder.build());
    }
}
