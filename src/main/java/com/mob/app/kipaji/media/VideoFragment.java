/*
 * Plays one video in an ExoPlayer view, decrypting it first into a cache file when the "url"
 * argument is a local path starting with "/". onViewCreated fills videoUri, isPurchased and
 * sStatus from the arguments. A local source goes through decodeVideo and doDecrypt, and the
 * "mp4_decryption" broadcast then points videoUri[0] at the decrypted copy and builds the player.
 * A remote source builds the player at once. Each lifecycle callback reaches the player through
 * ExoPlayerViewManager.getInstance with the same three values. isDecReady gates re-preparing on
 * resume, and the temp file is deleted when the view or fragment is destroyed.
 */
package com.mob.app.kipaji.media;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.PlayerView;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.utils.EncoDecode;

import java.io.File;
import java.util.Objects;

public class VideoFragment extends Fragment {
    private PlayerView playerView;
    private ProgressDialog progressDialog;
    private boolean isPurchased = false;
    private String sStatus;
    /**
     * Index 0 is the playable source (the argument URL, or the decrypted file path after
     * decryption) and index 1 is the content id; the whole array goes to the player manager and
     * the fullscreen activity.
     */
    private String[] videoUri = new String[2];
    private File tmpFile = null;
    /**
     * Set only once the source can be played, so resumePlayer never prepares the player while
     * decryption is still running or after it failed.
     */
    private boolean isDecReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_inflated, container, false);
    }

    /**
     * Runs once decryption finishes. On success it swaps videoUri[0] to the plain temp file before
     * building the player; on failure isDecReady stays false, so the player is never prepared.
     */
    BroadcastReceiver decryptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null) progressDialog.dismiss();
            // A missing "status" extra defaults to false and is treated as a failure.
            boolean decryptionStatus = intent.getBooleanExtra("status", false);
            if (decryptionStatus) {
                isDecReady = true;
                videoUri[0] = tmpFile.getPath();
                setupPlayerView();
                EncoDecode.shutDown();
            } else {
                Toast.makeText(getContext(), getString(R.string.play_video_fail), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void doDecrypt(File sFile, File dFile) {
        // The receiver is registered before decoding starts so the completion broadcast cannot
        // arrive unheard; RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        ContextCompat.registerReceiver(Objects.requireNonNull(getContext()), decryptReceiver, new IntentFilter("mp4_decryption"), ContextCompat.RECEIVER_NOT_EXPORTED);
        initLoading();
        EncoDecode.init(getActivity());
        try {
            EncoDecode.decode(sFile, dFile, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLoading() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.initializing));
        progressDialog.show();
    }

    private void decodeVideo(String dataSource) {
        File sFile = new File(dataSource);
        // The fixed name means every decode writes to the same cache file, which onDestroyView and
        // onDestroy delete.
        tmpFile = new File(getContext().getCacheDir(), "tmp_ckviq.mp4");
        try {
            doDecrypt(sFile, tmpFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPlayerView() {
        ExoPlayerViewManager.getInstance(videoUri, isPurchased, sStatus).prepareExoPlayer(getContext(), playerView);

        // The fullscreen button sits inside the controller layout, so it is looked up through
        // exo_controller.
        playerView.findViewById(R.id.exo_controller)
                .findViewById(R.id.exo_fullscreen_button)
                .setOnClickListener(v -> {
                    Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
                    // The activity gets the same array and flags, so it can request a matching
                    // manager instance.
                    intent.putExtra(ExoPlayerViewManager.EXTRA_VIDEO_URI, videoUri);
                    intent.putExtra(ExoPlayerViewManager.EXTRA_VIDEO_PURCHASED, isPurchased);
                    intent.putExtra(ExoPlayerViewManager.EXTRA_S_STATUS, sStatus);
                    getActivity().startActivity(intent);
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments nothing is set up, playerView stays null and no player is prepared.
        if (getArguments() == null) {
            return;
        }
        String dataSource = getArguments().getString("url");
        videoUri[0] = dataSource;
        videoUri[1] = getArguments().getString("id");

        isPurchased = getArguments().getBoolean("purchase_status");
        sStatus = getArguments().getString("subsc_status");

        playerView = view.findViewById(R.id.playerView);

        // A leading "/" marks an absolute local file that must be decrypted; any other source,
        // such as an http URL, plays directly.
        if (dataSource.substring(0, 1).equalsIgnoreCase("/")) {
            decodeVideo(dataSource);
        } else {
            isDecReady = true;
            setupPlayerView();
        }
    }

    private void resumePlayer() {
        if (isDecReady) {
            ExoPlayerViewManager.getInstance(videoUri, isPurchased, sStatus).prepareExoPlayer(getContext(), playerView);
            ExoPlayerViewManager.getInstance(videoUri, isPurchased, sStatus).goToForeground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayer();
    }

    @Override
    public void onDestroy() {
        ExoPlayerViewManager.getInstance(videoUri, isPurchased, sStatus).releaseVideoPlayer();
        // tmpFile is non-null only on the decrypt path, the one path that registered
        // decryptReceiver.
        if (tmpFile != null) {
            getContext().unregisterReceiver(decryptReceiver);
        }
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both onDestroyView and onDestroy release the player and delete the temp file; the
        // exists() check keeps the second delete harmless.
        ExoPlayerViewManager.getInstance(videoUri, isPurchased, sStatus).releaseVideoPlayer();
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ExoPlayerViewManager.getInstance(videoUri, isPurchased, sStatus).goToBackground();
    }
}
