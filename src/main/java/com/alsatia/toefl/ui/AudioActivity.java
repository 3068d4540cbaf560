/*
 * Base for screens that play audio. It owns one AudioPlayer, created in onCreate with
 * defaultListener as its callback, and turns the player's events into abstract hooks for
 * subclasses and into calls on an optional extra listener. Callers drive playback through the
 * public methods, which keep two flags: started follows the player's play, pause and error
 * callbacks, while playing follows the commands given here and completion. The screen stays on
 * while the activity lives, playback pauses in onStop, and the player is destroyed in onDestroy.
 */
package com.alsatia.toefl.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.alsatia.toefl.BaseActivity;

import com.alsatia.toefl.audio.AudioPlayListener;
import com.alsatia.toefl.audio.AudioPlayer;

public abstract class AudioActivity extends BaseActivity {

    /**
     * Extra receiver of every player event, set through setAudioPlayListener; while it is null,
     * events reach only the hooks.
     */
    public AudioPlayListener listener;
    public AudioPlayer player;
    /**
     * True from an onPlay callback until the next pause or error callback, or a call to
     * stopPlayback or release; completion leaves it unchanged.
     */
    public boolean started = false;

    /**
     * Tracks the commands given here: set by playNewAudio, resumePlay and seekTo, and cleared by
     * stop, pausePlay, stopPlayback and completion. isPlaying asks the player instead.
     */
    public boolean playing;

    /** Maps the player's callbacks onto the hooks below, and hands them on to the listener set. */
    public AudioPlayListener defaultListener = new AudioPlayListener() {
        @Override
        public void duration(int duration) {
            if (listener != null) {
                listener.duration(duration);
            }
        }

        @Override
        public void onPlay() {
            // The flag changes before the hook and the listener run, so isStarted already gives
            // the new state inside them.
            started = true;
            onPlayStarted();
            if (listener != null) {
                listener.onPlay();
            }
        }

        @Override
        public void onProgress(int progress) {
            onPositionChanged(progress);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onPause() {
            started = false;
            onPlayPaused();
            if (listener != null) {
                listener.onPause();
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            started = false;
            onPlayError(errorCode, msg);
            if (listener != null) {
                listener.onError(errorCode, msg);
            }
        }

        @Override
        public void onCompletion() {
            // Only playing is cleared here; started keeps the value onPlay gave it.
            playing = false;
            onPlayCompleted();
            if (listener != null) {
                listener.onCompletion();
            }
        }
    };

    protected abstract void onPositionChanged(int totalPosition);

    protected abstract void onPlayError(int what, String msg);

    protected abstract void onBufferChanged(int position);

    protected abstract void onPlayStopped();

    protected abstract void onPlayPaused();

    protected abstract void onPlayStarted();

    /**
     * Optional hook; the default does nothing.
     */
    protected void onPlayCompleted() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Created before super.onCreate so the player already exists while the base class's
        // onCreate runs.
        player = new AudioPlayer(this, defaultListener, true);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public boolean isStarted() {
        return started;
    }

    public void setAudioPlayListener(AudioPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Stops whatever is playing first. playing is set as soon as prepareToPlay returns, while
     * started waits for the player's onPlay callback.
     */
    public void playNewAudio(String url) {
        stopPlayback();
        player.prepareToPlay(url);
        playing = true;
    }

    public boolean isPrepared() {
        return player != null && player.isPrepared();
    }

    /**
     * The call is ignored until the player is prepared.
     */
    public void resumePlay() {
        if (player != null && player.isPrepared()) {
            player.start();
            playing = true;
        }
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

    public void pausePlay() {
        if (player != null && player.isPlaying()) {
            player.pause();
            playing = false;
        }
    }

    /**
     * Seeking is ignored unless the player is playing, so a paused track cannot be moved through
     * this method.
     */
    public void seekTo(int startTime) {
        if (player != null && player.isPlaying()) {
            playing = true;
            player.seek(startTime);
        }
    }

    /**
     * Unlike stop, this also clears started, and it stops the player only when it is playing.
     */
    public void stopPlayback() {
        started = false;
        if (player != null && player.isPlaying()) {
            player.stop();
            playing = false;
        }
    }

    /**
     * Clears started and destroys the player without waiting for onDestroy.
     */
    public void release() {
        started = false;
        if (player != null) {
            player.destory();
        }
    }


    @Override
    protected void onStop() {
        // pausePlay does nothing when nothing is playing, so hiding the activity only halts audio
        // that is actually running.
        pausePlay();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.destory();
        }
        super.onDestroy();
    }
}
