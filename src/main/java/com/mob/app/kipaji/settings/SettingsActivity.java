/*
 * Shows a toolbar and a switch whose starting state comes from Preferences; every toggle writes
 * the new value straight back, with no separate save step. Up and back finish the screen.
 */
package com.mob.app.kipaji.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;

/**
 * One switch, kept in Preferences as the receive-notification status.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_settings));
        }

        Preferences preferences = new Preferences(this);
        SwitchCompat notificationSwitch = findViewById(R.id.notification_switch);
        // The stored state is applied before the listener is attached, so loading it does not
        // write it back.
        notificationSwitch.setChecked(preferences.getReceiveNotificationStatus());
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> preferences.setReceiveNotificationStatus(isChecked));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back, and returning true marks any item as handled.
        if (android.R.id.home == item.getItemId()) onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
