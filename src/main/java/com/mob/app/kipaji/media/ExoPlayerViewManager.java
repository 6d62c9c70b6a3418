/*
 * Keeps one shared video ExoPlayer, so a PlayerView can be detached and a new one attached without
 * restarting playback. getInstance returns the single instance stored under the key "ins" and
 * updates its uri and access fields on later calls. prepareExoPlayer creates and prepares the
 * player only when none exists, then binds it to the given view and attaches a listener that
 * drives the buffering spinner. goToBackground and goToForeground pause and restore
 * play-when-ready, and releaseVideoPlayer drops the player so the next prepareExoPlayer builds one
 * from the current uri.
 */
package com.mob.app.kipaji.media;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;

import java.util.HashMap;
import java.util.Map;

public class ExoPlayerViewManager {

    static final String EXTRA_VIDEO_URI = "video_uri";
    static final String EXTRA_VIDEO_PURCHASED = "is_purchased";
    static final String EXTRA_S_STATUS = "s_status";
    /**
     * Only ever holds the key "ins", which makes the manager a single shared instance.
     */
    private static Map<String, ExoPlayerViewManager> instances = new HashMap<>();
    private SimpleExoPlayer player;
    private Uri videoUri;
    private ProgressBar loader;
    private eventListener listener;
    private boolean isPlayerPlaying;

    private boolean isPurchased;
    private String sStatus;

    public static ExoPlayerViewManager getInstance(String []videoUri, boolean isPurchased, String sStatus) {
        // Only videoUri[0] is read, so the array needs at least one element. A new uri or access
        // state takes effect only after the player is released and rebuilt, because an existing
        // player keeps its prepared source.
        ExoPlayerViewManager playerViewManager = instances.get("ins");
        if(playerViewManager == null) {
            playerViewManager = new ExoPlayerViewManager(videoUri[0], isPurchased, sStatus);
            instances.put("ins", playerViewManager);
        } else {
            playerViewManager.isPurchased = isPurchased;
            playerViewManager.sStatus = sStatus;
            playerViewManager.videoUri = Uri.parse(videoUri[0]);
        }
        return playerViewManager;
    }

    private ExoPlayerViewManager(String videoUri, boolean isPurchased, String sStatus) {
        this.videoUri = Uri.parse(videoUri);
        this.isPurchased = isPurchased;
        this.sStatus = sStatus;
    }

    private void loadFromUrl(Context context) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        Preferences pref = new Preferences(context);
        // Clips to a preview when the item is not purchased and the subscription status is "0", or
        // when the user is logged out; unlike the audio screen, user type and download state play
        // no part.
        if ((!isPurchased && sStatus.equalsIgnoreCase("0")) || !pref.getLoginStatus()) {
            /////clipping ///
            long millis = 15 * 1000 * 1000;// 15 secs
            ClippingMediaSource clippingMediaSource = new ClippingMediaSource(videoSource, millis);
            player.prepare(clippingMediaSource);
        } else {
            player.prepare(videoSource);
        }
    }

    /**
     * Returns without doing anything when either argument is null. Each call replaces the listener
     * of the previous one.
     */
    void prepareExoPlayer(Context context, PlayerView playerView) {
        if(context == null || playerView == null) {
            return;
        }
        loader = playerView.findViewById(R.id.progressBar);
        if(player == null) {
            player = ExoPlayerFactory.newSimpleInstance(context);
            loadFromUrl(context);
        }
        // Playback starts each time a view is attached; the old listener is removed first, so
        // state changes are not handled twice and the previous context is no longer held.
        player.setPlayWhenReady(true);
        if (listener != null) player.removeListener(listener);
        listener = new eventListener(context);
        player.addListener(listener);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        // The surface of any earlier view is cleared before the new view's surface is set.
        player.clearVideoSurface();
        player.setVideoSurfaceView((SurfaceView) playerView.getVideoSurfaceView());
        player.seekTo(player.getCurrentPosition() + 1);
        playerView.setPlayer(player);
    }

    void releaseVideoPlayer() {
        if(player != null) {
            player.release();
        }
        player = null;
        loader = null;
        listener = null;
    }

    void goToBackground() {
        if(player != null) {
            // Remembers whether playback was wanted, so goToForeground restores that state instead
            // of always resuming.
            isPlayerPlaying = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    void goToForeground() {
        if(player != null) {
            player.setPlayWhenReady(isPlayerPlaying);
        }
    }

    /**
     * showLoader and hideLoader use loader, which prepareExoPlayer sets before adding this
     * listener.
     */
    private class eventListener implements Player.EventListener {
        private Context context;

        eventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    showLoader();
                    break;
                case Player.STATE_ENDED:
                    hideLoader();
                    // Returns to position 0 after the end, so the video can be played again from
                    // the start.
                    player.seekTo(0);
                    break;
                case Player.STATE_IDLE:
                case Player.STATE_READY:
                    hideLoader();
                    break;
            }
        }

        private void showLoader() {
            if(loader.getVisibility() == View.GONE) {
                loader.setVisibility(View.VISIBLE);
            }
        }

        private void hideLoader() {
            if(loader.getVisibility() == View.VISIBLE) {
                loader.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(context, context.getString(R.string.media_not_played), Toast.LENGTH_LONG).show();
        }

    }


}
