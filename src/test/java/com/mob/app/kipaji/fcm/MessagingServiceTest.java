/*
 * Feeds hand-built RemoteMessage payloads to MessagingService and checks what each one produces:
 * the app broadcast, the notification posted through NotificationManager, and the intent its tap
 * would send. message() builds the data map, and broadcast() reads the newest broadcast and checks
 * that it is limited to this app's package. posted() and opens() read notification 0 and its
 * pending intent. Each check reads only the newest broadcast or notification, so it must follow
 * the message meant to produce it. The second half of notifications() also checks that a message
 * is stored and reaches an open NotificationActivity list.
 */
package com.mob.app.kipaji.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.Support;
import com.mob.app.kipaji.notification.NotificationActivity;
import com.mob.app.kipaji.storage.AppDatabase;
import com.mob.app.kipaji.storage.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notifications() throws InterruptedException {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // A new token is stored in Preferences straight away.
        service.onNewToken("token-1");
        assertEquals("token-1", new Preferences(app).getFCMTokenId());

        // Type 1 is a payment, and the status pair true gives a success broadcast.
        service.onMessageReceived(message("1", "1500.00", "status", "true"));
        Intent feedback = broadcast("payment_feedback");
        assertEquals("success", feedback.getStringExtra("status"));
        assertEquals(app.getString(R.string.payment_title_success), feedback.getStringExtra("title"));
        // The amount 1500.00 shows as the currency label, a space, then 1,500, with thousands
        // grouped and the decimals dropped.
        assertTrue(feedback.getStringExtra("subtitle").contains(app.getString(R.string.tsh) + " 1,500 "));
        assertEquals(NotificationActivity.class.getName(), opens().getComponent().getClassName());

        // Another message while the empty notifications screen is shown: it is stored and listed
        // there, in place of the no-record text.
        Thread clear = new Thread(() -> AppDatabase.getDatabase(app).clearAllTables());
        // The clear runs on its own thread and is joined before the screen is built, so the screen
        // starts from an empty store and shows its no-record text.
        clear.start();
        clear.join();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TextView noRecord = screen.findViewById(R.id.no_record);
        Support.waitFor(() -> noRecord.getVisibility() == View.VISIBLE);
        // The nanoTime suffix makes the title unique, so the list wait below can only match this
        // message.
        String title = "News " + System.nanoTime();
        // Type 2 with an mno value, a title and a description is broadcast as not_feedback rather
        // than as payment feedback.
        service.onMessageReceived(message("2", "0", "mno", title, "description", "New uploads"));
        assertEquals(title, broadcast("not_feedback").getStringExtra("title"));
        assertEquals(title, posted().extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(NotificationActivity.class.getName(), opens().getComponent().getClassName());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The row appears without the screen being reopened, so the open list picks up the stored
        // message by itself.
        Support.waitFor(() -> list.getChildCount() > 0 && title.equals(text(list, R.id.title)));
        assertEquals("New uploads", text(list, R.id.body));
        // The date set in message() shows as month, day, hours and minutes, with the seconds
        // dropped.
        assertEquals("Mar 05, 14:07", text(list, R.id.timestamp));
        assertEquals(View.GONE, noRecord.getVisibility());
    }

    /** A failed payment after a paid one, and a message about content that opens the content link. */
    @Test
    public void messageTypes() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(message("1", "2000", "status", "true"));
        // A success followed by a failure: broadcast() reads only the newest one, so the failure
        // must be what it sees.
        service.onMessageReceived(message("1", "2000", "status", "false"));
        Intent feedback = broadcast("payment_feedback");
        assertEquals("fail", feedback.getStringExtra("status"));
        assertEquals(app.getString(R.string.payment_title_fail), feedback.getStringExtra("title"));
        assertEquals("fail", opens().getStringExtra("status"));

        // Here the amount field acts as the content id: 5.0 becomes content_id 5 in the link.
        service.onMessageReceived(message("2", "5.0", "mno", "New audio", "description", "Listen now"));
        Intent link = opens();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://app.example?content_id=5&uid=0", link.getDataString());
        // Resolving the link through the package manager shows that MediaContentActivity is the
        // screen declared to open it.
        assertEquals(com.mob.app.kipaji.media.MediaContentActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    /**
     * Every message gets a type, an amount and a fixed date; more holds key and value pairs, so an
     * odd length makes the last key throw.
     */
    private static RemoteMessage message(String type, String amount, String... more) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", type);
        data.put("amount", amount);
        data.put("date", "2024-03-05 14:07:09");
        for (int i = 0; i < more.length; i += 2) data.put(more[i], more[i + 1]);
        return new RemoteMessage(data);
    }

    private Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, and an empty list throws here.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        assertEquals(app.getPackageName(), last.getPackage());
        return last;
    }

    private static String text(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private android.app.Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    private Intent opens() {
        // The saved intent inside the notification's PendingIntent is what a tap would send.
        return shadowOf(posted().contentIntent).getSavedIntent();
    }
}
