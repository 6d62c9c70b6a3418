/*
 * Plays one audio track in a fragment with a play/pause button, a seek bar and elapsed/total time
 * labels, and shows a cover image loaded with Glide. onViewCreated reads the arguments and hands
 * the url to prepareExoPlayerFromURL. A path starting with "/" is first passed to
 * EncoDecode.decode into a cache file, and play runs only when the "mp3_decryption" broadcast
 * reports success; any other url is played directly. play builds the ExoPlayer, clips playback to
 * the first 15 seconds for users without access or who are logged out, and then wires the
 * controls, so the control fields stay null until it runs. onDestroy releases the player,
 * dismisses the dialog and removes the temporary file.
 */
package com.mob.app.kipaji.media;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.storage.Preferences;
import com.mob.app.kipaji.utils.EncoDecode;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class AudioFragment extends Fragment {

    private ImageButton btnPlay;
    private SeekBar seekPlayerProgress;
    private View view;
    private TextView txtCurrentTime, txtEndTime;
    private Handler handler;
    private SimpleExoPlayer player;
    /**
     * Mirrors the last value passed to setPlayPause; the play button toggles it and the progress
     * loop keeps running only while it is true.
     */
    private boolean isPlaying = false;
    private ProgressDialog progressDialog;
    /**
     * Read from the "subsc_status" argument; play calls equalsIgnoreCase on it, so it must be
     * non-null by the time play runs.
     */
    private String sStatus;
    private boolean isPurchased = false;
    private boolean isDownloaded = false;
    /**
     * Set only on the decryption path; onDestroy treats a non-null value as the sign that
     * decryptReceiver was registered.
     */
    private File tmpFile = null;
    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // On READY the seek bar and labels are refreshed and the update loop starts; on ENDED
            // the button goes back to the play icon and the position returns to 0, so the next tap
            // replays from the start.
            switch (playbackState){
                case Player.STATE_READY:
                    setProgress();
                    break;
                case Player.STATE_ENDED:
                    setPlayPause(false);
                    player.seekTo(0);
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            error.printStackTrace();
            Toast.makeText(getContext(), getContext().getString(R.string.pal_audio_fail), Toast.LENGTH_LONG).show();
        }

    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "pause_audio" broadcast, received only between onResume and onPause, runs the same
            // teardown as onDestroy: the player is released and set to null, and the temporary
            // file is removed.
            AudioFragment.this.onDestroy();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_inflated, container, false);
    }

    /**
     * Shows a dialog that cannot be cancelled; it stays up until decryptReceiver or onDestroy
     * dismisses it.
     */
    private void initLoading() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.initializing));
        progressDialog.show();
    }

    /**
     * Listens for the "mp3_decryption" action registered in doDecrypt; the boolean "status" extra,
     * false when missing, decides between playing the decrypted cache file and showing a failure
     * toast.
     */
    BroadcastReceiver decryptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status;

            //Stop dialog
            if (progressDialog != null)
                progressDialog.dismiss();

            status = intent.getBooleanExtra("status", false);

            if (status){
                // tmpFile is set by decodeAudio before this receiver is registered, so it is
                // non-null here.
                play(Uri.parse(tmpFile.getPath()));
                EncoDecode.shutDown();
            }else{
                Toast.makeText(getContext(), getString(R.string.pal_audio_fail), Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Registers the receiver and shows the dialog before decode is called, so a result broadcast
     * has a listener; exceptions from decode are only logged.
     */
    private void doDecrypt(File source, File target){
        getContext().registerReceiver(decryptReceiver, new IntentFilter("mp3_decryption"));
        initLoading();
        EncoDecode.init(getActivity());
        try {
            EncoDecode.decode(source, target, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decodeAudio(String source){
        File sourceFile = new File(source);
        // Fixed file name in the app's private cache, so each decryption overwrites the previous
        // temporary copy; it is deleted in onDestroy and onDestroyView.
        tmpFile = new File(getContext().getCacheDir(), "tmp_xq.mp3");
        //Start decrypting file
        try {
            doDecrypt(sourceFile, tmpFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a device path such as "/data/.../track.mp3" begins with "/" and goes through
     * decryption, while a network url is streamed directly.
     */
    private void prepareExoPlayerFromURL(Uri uri){
        String src = uri.toString();
        if (src.substring(0,1).equalsIgnoreCase("/")){
            //Audio source is encrypted - Decrypt it first
            decodeAudio(src);
        }else{
            play(uri);
        }
    }

    private void play(Uri uri){
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getActivity(), getString(R.string.app_name)), null);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource audioSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        Preferences pref = new Preferences(getContext());
        int type = pref.getUserType();
        boolean isUserLogIn = pref.getLoginStatus();
        // Clips to a preview when the item is not purchased, the user type is 1, the item was not
        // downloaded and the subscription status is "0", or whenever the user is logged out.
        if ((!isPurchased && (type == 1) && !isDownloaded && sStatus.equalsIgnoreCase("0")) || !isUserLogIn){
            /////clipping ///
            long millis = 15 * 1000 * 1000;// 15 secs
            ClippingMediaSource clippingMediaSource = new ClippingMediaSource(audioSource, millis);
            player.prepare(clippingMediaSource);
        }else{
            player.prepare(audioSource);
        }

        //Add player listener
        player.addListener(eventListener);

        //Init Media Controls
        initMediaControls(view);
        setPlayPause(true);
    }

    private void initMediaControls(View view) {
        initPlayButton(view);
        initSeekBar(view);
        initTxtTime(view);
    }

    private void initPlayButton(View view) {
        btnPlay = view.findViewById(R.id.btnPlay);
        btnPlay.requestFocus();
        btnPlay.setOnClickListener(v -> setPlayPause(!isPlaying));
    }

    /**
     * Stores the state, tells the player whether to play and swaps the button icon; when a ready
     * player resumes it restarts the progress loop, which stops whenever isPlaying is false.
     */
    private void setPlayPause(boolean isPlaying) {
        this.isPlaying = isPlaying;
        player.setPlayWhenReady(isPlaying);
        if (!this.isPlaying) {
            btnPlay.setImageResource(android.R.drawable.ic_media_play);
        } else {
            if(player.getPlaybackState() == Player.STATE_READY){
                setProgress();
            }
            btnPlay.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    private void initTxtTime(View view) {
        txtCurrentTime = view.findViewById(R.id.time_current);
        txtEndTime = view.findViewById(R.id.player_end_time);
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss once an hour is reached, using digits of the
     * default locale. For example, 95000 gives 01:35, and 3725000 is 3725 s, that is 1 h, 2 min
     * and 5 s, so 1:02:05.
     */
    private String stringForTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void setProgress() {
        seekPlayerProgress.setProgress(0);
        // The seek bar counts whole seconds. The cast binds before the division, so the long
        // duration becomes an int first and is then divided by 1000.
        seekPlayerProgress.setMax((int) player.getDuration() / 1000);
        txtCurrentTime.setText(stringForTime((int) player.getCurrentPosition()));
        txtEndTime.setText(stringForTime((int) player.getDuration()));

        if (handler == null) handler = new Handler();

        //Make sure you update Seekbar on UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && isPlaying) {
                    seekPlayerProgress.setMax((int) player.getDuration() / 1000);
                    int currentPosition = (int) player.getCurrentPosition() / 1000;
                    seekPlayerProgress.setProgress(currentPosition);

                    txtCurrentTime.setText(stringForTime((int) player.getCurrentPosition()));
                    txtEndTime.setText(stringForTime((int) player.getDuration()));

                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    private void initSeekBar(View view) {
        seekPlayerProgress = view.findViewById(R.id.mediacontroller_progress);
        seekPlayerProgress.requestFocus();

        seekPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, because the loop's own setProgress calls also reach this
                // listener. Progress is in seconds, so 42 becomes 42000 ms.
                if (!fromUser) return;
                player.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Reset to 0 first and then set from the player's duration; setProgress sets the maximum
        // again once the player is ready.
        seekPlayerProgress.setMax(0);
        seekPlayerProgress.setMax((int)player.getDuration() / 1000);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Kept in a field because play, which binds the controls, can run after this method has
        // returned.
        this.view = view;

        String url = "";
        String coverLink = "";
        if (getArguments() != null) {
            url = getArguments().getString("url");
            coverLink = getArguments().getString("banner_link");
            // purchase_status, download_status and subsc_status feed the clipping decision in
            // play; without arguments, url stays empty and sStatus stays null.
            isPurchased = getArguments().getBoolean("purchase_status");
            isDownloaded = getArguments().getBoolean("download_status");
            sStatus = getArguments().getString("subsc_status");
        }

        ImageView imageView = view.findViewById(R.id.cover);
        if (getContext() != null) {
            Glide.with(getContext()).load(coverLink).error(R.drawable.audio_placeholder).into(imageView);
        }

        Uri uri = Uri.parse(url);
        prepareExoPlayerFromURL(uri);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so "pause_audio" broadcasts act only
        // while the fragment is resumed.
        getContext().registerReceiver(receiver, new IntentFilter("pause_audio"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // Runs before release so that isPlaying is false and the progress loop ends on its
            // next run.
            setPlayPause(false);
            player.release();
            player = null;
        }
        if (progressDialog != null)
            progressDialog.dismiss();
        // tmpFile is non-null only after decodeAudio, which also registered decryptReceiver, so
        // the unregister call is paired. The field is then cleared, so a second call, for example
        // from the pause_audio receiver and then the real destroy, does not unregister again.
        if (tmpFile != null) {
            getContext().unregisterReceiver(decryptReceiver);
            if (tmpFile.exists())
                tmpFile.delete();
            tmpFile = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Deletes the file but leaves tmpFile set, so onDestroy still unregisters decryptReceiver.
        if (tmpFile != null &&  tmpFile.exists())
            tmpFile.delete();
    }
}
