/*
 * Goes fullscreen, reads the video URIs, purchase flag and subscription status from the intent,
 * and hands them with this screen's PlayerView to ExoPlayerViewManager's getInstance and
 * prepareExoPlayer. onResume and onPause forward to the manager, so playback follows whether this
 * screen is visible.
 */
package com.mob.app.kipaji.media;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.mob.app.kipaji.R;

/**
 * Shows the shared player of VideoFragment on the whole screen. ExoPlayerViewManager keeps the
 * player, so playback goes on where it was.
 */
public class FullscreenVideoActivity extends AppCompatActivity {
    private ExoPlayerViewManager playerViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fullscreen_video_layout);

        String[] videoUri = getIntent().getStringArrayExtra(ExoPlayerViewManager.EXTRA_VIDEO_URI);
        // A missing purchase flag counts as not purchased.
        boolean isPurchased = getIntent().getBooleanExtra(ExoPlayerViewManager.EXTRA_VIDEO_PURCHASED, false);
        String sStatus = getIntent().getStringExtra(ExoPlayerViewManager.EXTRA_S_STATUS);

        PlayerView playerView = findViewById(R.id.playerView);
        playerViewManager = ExoPlayerViewManager.getInstance(videoUri, isPurchased, sStatus);
        playerViewManager.prepareExoPlayer(this, playerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerViewManager.goToForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever another screen covers this one, not only when leaving it.
        playerViewManager.goToBackground();
    }
}
