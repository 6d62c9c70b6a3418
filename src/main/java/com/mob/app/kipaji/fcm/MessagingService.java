/*
 * Handles push messages for the app. New registration tokens are saved through Preferences. Each
 * incoming data payload is turned into a JSONObject and split on notification_type: a value of 1
 * is a payment result, and any other value is a general content message. Both branches build a
 * title and subtitle, then broadcast them inside this package for any open screen listening. They
 * then hand the same text to Notification, whose tap opens either NotificationActivity or a view
 * intent.
 */
package com.mob.app.kipaji.fcm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.notification.NotificationActivity;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.DateFormatter;
import com.mob.app.kipaji.utils.NumberFormatter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(@NonNull String token) {
        // Firebase calls this when the device's registration token is created or refreshed, so the
        // stored value is replaced by the newest token each time.
        super.onNewToken(token);
        Preferences preferences = new Preferences(this);
        preferences.saveFCMTokenId(token);
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        String title;
        String subtitle;
        Intent activity;
        String  activityStatus;
        try {
            Map<String, String> params = remoteMessage.getData();
            // The payload map holds only strings. A missing key makes getString throw a
            // JSONException, which is caught at the bottom, and then no broadcast or notification
            // is made.
            JSONObject json = new JSONObject(params);
            Log.d("XXX_PUSH_PAYMENT0", json.toString());
            // notification_type arrives as text. Exactly 1 takes the payment branch, and every
            // other number takes the general branch.
            int type = Integer.parseInt(json.getString("notification_type"));
            if(type == 1) {
                activityStatus = "success";
                // The amount is parsed as a float and truncated toward zero. For example,
                // "1500.75" becomes 1500 before addCommas formats it.
                int  amount = (int) Float.parseFloat(json.getString("amount"));
                String formatAmount = new NumberFormatter().addCommas(amount);
                String strAmount = getString(R.string.tsh).concat(" ").concat(formatAmount);
                String date = new DateFormatter().formatTimeStamp(json.getString("date"), "MMM dd, HH:mm");
                // Boolean.parseBoolean is true only for "true" in any letter case, so a value such
                // as "1" or "yes" takes the failure path.
                boolean status = Boolean.parseBoolean(json.getString("status"));
                if(status) {
                    title = getString(R.string.payment_title_success);
                    subtitle = getString(R.string.pay_feedback_start).concat(" ").concat(strAmount).concat(" ")
                            .concat(getString(R.string.pay_feedback_end));
                }
                else {
                    // The status is reset here so that the broadcast and the NotificationActivity
                    // extra both carry "fail" for a failed payment.
                    activityStatus = "fail";
                    title = getString(R.string.payment_title_fail);
                    subtitle = getString(R.string.payment_fail).concat(" ").concat(strAmount).concat(" ")
                            .concat(getString(R.string.payment_fail_end));
                }

                //Broadcast message to activity
                Intent intent = new Intent("payment_feedback");
                intent.putExtra("status", activityStatus);
                intent.putExtra("title", title);
                intent.putExtra("subtitle", subtitle);
                intent.putExtra("date", date);
                // setPackage limits delivery to receivers inside this app that listen for the
                // "payment_feedback" action.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                // These keys must match the ones Notification.show reads. Otherwise it falls back
                // to null text.
                Bundle bundle = new Bundle();
                bundle.putString("notification_title", title);
                bundle.putString("notification_subtitle", subtitle);

                activity = new Intent(getBaseContext(), NotificationActivity.class);
                activity.putExtra("status", activityStatus);

                Notification notification = new Notification(getBaseContext());
                notification.show(activity, bundle);
            }
            else {
                activityStatus = "success";
                int  amount = (int) Float.parseFloat(json.getString("amount"));
                String formatAmount = new NumberFormatter().addCommas(amount);
                String strAmount = getString(R.string.tsh).concat(" ").concat(formatAmount);
                String date = new DateFormatter().formatTimeStamp(json.getString("date"), "MMM dd, HH:mm");
                // General messages take their title from the mno field and their subtitle from
                // description, and always report status "success".
                title = json.getString("mno");
                // contentId is the truncated amount as text. For example, an amount of "25.9"
                // gives "25", which goes into the link's content_id, while "0" keeps the tap
                // inside NotificationActivity.
                String contentId= String.valueOf(amount); //Instead of amount
                subtitle = json.getString("description");

                //Broadcast message to activity
                Intent intent = new Intent("not_feedback");
                intent.putExtra("status", activityStatus);
                intent.putExtra("title", title);
                intent.putExtra("subtitle", subtitle);
                intent.putExtra("date", date);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                Bundle bundle = new Bundle();
                bundle.putString("notification_title", title);
                bundle.putString("notification_subtitle", subtitle);

                if(Integer.parseInt(contentId) == 0) {
                    activity = new Intent(getBaseContext(), NotificationActivity.class);
                    activity.putExtra("status", activityStatus);
                }else {
                    String url = "http://app.example?content_id="
                            .concat(contentId).concat("&uid=0");

                    // ACTION_VIEW lets the system choose whichever app handles the parsed link.
                    activity = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                Notification notification = new Notification(getBaseContext());
                notification.show(activity, bundle);
            }
        }
        catch (JSONException e){ e.printStackTrace(); }

    }
}
