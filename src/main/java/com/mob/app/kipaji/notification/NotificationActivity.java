/*
 * Hosts NotificationListFragment, added on first creation only, under a titled toolbar. The
 * receiver is registered in onResume and removed in onPause, so broadcasts that arrive while the
 * screen is hidden are not stored by it. Each broadcast received builds a Notification from its
 * title, subtitle and date extras and inserts it through NotificationViewModel.
 */
package com.mob.app.kipaji.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Notification;

/**
 * Lists the stored notifications. While shown, a "not_feedback" broadcast is stored as a new one,
 * the way the payment screens store "payment_feedback".
 */
public class NotificationActivity extends AppCompatActivity {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String title = intent.getStringExtra("title");
                String subtitle = intent.getStringExtra("subtitle");
                String date = intent.getStringExtra("date");

                // The factory's create makes a new view model for each broadcast, not tied to this
                // screen's lifecycle; it is used only for the insert.
                NotificationViewModel notificationViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(NotificationViewModel.class);
                // A missing extra is stored as a null field.
                notificationViewModel.insert(new Notification(0, title, subtitle, date));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.notifications));
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new NotificationListFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("not_feedback"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws, so these two calls must stay in matching callbacks.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
