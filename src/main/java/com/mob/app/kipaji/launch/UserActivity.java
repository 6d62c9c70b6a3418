/*
 * Offers two paths: the creator text opens LoginActivity with "user" set to 0, and the spectator
 * button opens HomeActivity with no extra. Neither path finishes this activity, so back from the
 * next screen lands here again. On each onStart, if the stored FCM token is still empty, the
 * Firebase instance ID is requested asynchronously and its token is saved once the task succeeds.
 */
package com.mob.app.kipaji.launch;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.entry.LoginActivity;
import com.mob.app.kipaji.home.HomeActivity;
import com.mob.app.kipaji.storage.Preferences;

import java.util.Objects;

/**
 * Lets the user continue as a creator (login) or as a spectator (home).
 * Fetches and stores the FCM token when none is saved yet.
 */
public class UserActivity extends AppCompatActivity {

    private void switchToLogin() {
        Intent intent = new Intent(UserActivity.this, LoginActivity.class);
        intent.putExtra("user", 0);
        startActivity(intent);
    }

    private void switchToHome() {
        Intent intent = new Intent(UserActivity.this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_user_layout);
        TextView textView = findViewById(R.id.continue_creator);
        textView.setOnClickListener(view -> switchToLogin());
        Button spectator = findViewById(R.id.normal_user);
        spectator.setOnClickListener(view -> switchToHome());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Preferences preferences= new Preferences(UserActivity.this);
        // A fetch happens only while the stored token equals the empty string; after one
        // successful save, later starts skip it.
        if("".equalsIgnoreCase(preferences.getFCMTokenId())) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                // A failed task saves nothing, so the next onStart tries again.
                if (!task.isSuccessful()) {
                    return;
                }
                // requireNonNull turns a successful task with no result into a
                // NullPointerException rather than saving null.
                InstanceIdResult result = Objects.requireNonNull(task.getResult());
                preferences.saveFCMTokenId(result.getToken());
            });
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
