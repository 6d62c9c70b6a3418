/*
 * Shows a hosted payment page in the inherited web view, with its URL arriving Base64-encoded in
 * the "url" extra. While the page is open, each "payment_feedback" broadcast is saved as a
 * notification and shown in a dialog that cannot be cancelled. On "success", closing the dialog
 * opens HomeActivity on the library, finishes this screen and broadcasts "payment_killed"; any
 * other status goes back.
 */
package com.mob.app.kipaji.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.legal.Legal;
import com.mob.app.kipaji.notification.NotificationViewModel;
import com.mob.app.kipaji.storage.Notification;

import java.nio.charset.StandardCharsets;

public class CardPaymentActivity extends Legal {
    /**
     * Reverses standard Base64 and reads the bytes as UTF-8; for example "aGk=" becomes "hi".
     */
    private String decodeBase64(String encodedData) {
        byte[] dataDec = Base64.decode(encodedData, Base64.DEFAULT);
        return new String(dataDec, StandardCharsets.UTF_8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.card_payment);
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            String receivedUrl = getIntent().getStringExtra("url");
            // PaymentActivity passes the server's "url" value here unchanged, so it must already
            // be Base64.
            loadWebView(decodeBase64(receivedUrl));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume but unregistered only in onDestroy, so feedback is still received
        // while the activity is paused.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("payment_feedback"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String title = intent.getStringExtra("title");
                String subtitle = intent.getStringExtra("subtitle");
                String date = intent.getStringExtra("date");
                String status = intent.getStringExtra("status");

                NotificationViewModel notificationViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(NotificationViewModel.class);
                // The feedback is stored before the dialog appears, so it reaches the notification
                // list however the dialog is closed.
                notificationViewModel.insert(new Notification(0, title, subtitle, date));

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CardPaymentActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(title);
                alertDialog.setMessage(subtitle);
                alertDialog.setNegativeButton(getString(R.string.close), (dialog, which) -> {
                    // The status match ignores case, so "SUCCESS" also takes this branch.
                    if (status.equalsIgnoreCase("success")) {
                        Intent i = new Intent(CardPaymentActivity.this, HomeActivity.class);
                        // CLEAR_TOP removes activities above an existing HomeActivity, and
                        // "goto_library" asks it to show the library.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("goto_library", "yes");
                        startActivity(i);
                        finish();
                        Intent payIntent = new Intent("payment_killed");
                        sendBroadcast(payIntent);
                    } else {
                        dialog.dismiss();
                        // A failed or unknown status returns to the previous screen.
                        onBackPressed();
                    }
                });
                alertDialog.show();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button only shows a payment-in-progress toast here.
        if (android.R.id.home == item.getItemId()) {
            Toast.makeText(getBaseContext(), getString(R.string.processing_payment), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
