package com.alsatia.toefl.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.alsatia.toefl.BaseActivity;

import unnamed.AudioPlayer;
import unnamed.PlayerCallback;

/**
 * Base for screens that play audio. It owns one AudioPlayer, maps its callbacks onto the abstract
 * hooks below, and pauses playback when the screen leaves the foreground.
 */
public abstract class AudioActivity extends BaseActivity {

    public PlayerCallback listener;
    public AudioPlayer player;
    /**
     * Set by the player callbacks (true on start; false on stop, pause or error) and by
     * stopPlayback and release. It is separate from playing, which only the control methods below
     * and completion change.
     */
    public boolean started = false;

    public boolean playing;

    public PlayerCallback defaultListener = new PlayerCallback() {
        @Override
        public void onStarted() {
            started = true;
            onPlayStarted();
        }

        @Override
        public void onBufferUpdate(int position) {
            onBufferChanged(position);
        }

        @Override
        public void onPositionUpdate(int totalPosition) {
            onPositionChanged(totalPosition);
        }

        @Override
        public void onStopped() {
            started = false;
            onPlayStopped();
        }

        @Override
        public void onPaused() {
            started = false;
            onPlayPaused();
        }

        @Override
        public void onError(int what, String msg) {
            started = false;
            onPlayError(what, msg);
        }

        @Override
        public void onCompleted() {
            // Keeps whatever PlayerCallback does by default on completion, then clears playing.
            // started is not cleared here.
            super.onCompleted();
            playing = false;
            onPlayCompleted();
        }
    };

    protected abstract void onPositionChanged(int totalPosition);

    protected abstract void onPlayError(int what, String msg);

    protected abstract void onBufferChanged(int position);

    protected abstract void onPlayStopped();

    protected abstract void onPlayPaused();

    protected abstract void onPlayStarted();

    protected void onPlayCompleted() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Makes the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Created before super.onCreate so the player is not null during any setup the base
        // activity runs.
        player = new AudioPlayer(this, defaultListener, true);
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public boolean isStarted() {
        return started;
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public void play(String url) {
        // Resets a player that is still playing before the new URL is loaded, so two sources never
        // overlap.
        stopPlayback();
        player.play(url);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            player.stop();
            playing = false;
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            playing = false;
        }
    }

    /**
     * Ignored unless the player is currently playing, so a seek while paused does nothing.
     */
    public void seekTo(int startTime) {
        if (player != null && player.isPlaying()) {
            playing = true;
            player.seekTo(startTime);
        }
    }

    public void stopPlayback() {
        started = false;
        if (player != null && player.isPlaying()) {
            player.reset();
            playing = false;
        }
    }

    public void release() {
        started = false;
        if (player != null) {
            player.release();
        }
    }


    @Override
    protected void onStop() {
        // Only pauses; the player is kept until onDestroy so playback can resume.
        pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.destroy();
        }
        super.onDestroy();
    }
}
