/*
 * Small player row for an audio file on disk. The first tap on the button creates the AudioPlayer;
 * later taps pause it, resume it or prepare it, depending on its state. mListener turns the
 * player's events into the icon, the progress and the length shown. setDiskPlayingUrl must be
 * called before the first play, and destory releases the player so that the next tap starts with a
 * new one.
 */
package com.alsatia.toefl.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatia.toefl.R;
import com.alsatia.toefl.audio.AudioPlayListener;
import com.alsatia.toefl.audio.AudioPlayer;
import com.alsatia.utils.StringUtil;

/**
 * Plays a recording on disk with the app's audio player: play and pause, its progress, and its
 * length.
 */
public class PlayerView extends LinearLayout {
    private final ImageView mPlayPause;
    private final ProgressBar mProgressBar;
    private final TextView mProgress;
    private final TextView mDuration;
    /**
     * Created on the first tap and set back to null by destory.
     */
    private AudioPlayer mPlayer;
    private String mPath;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.player_view, this);
        mPlayPause = (ImageView) findViewById(R.id.play_pause_bt);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgress = (TextView) findViewById(R.id.progress);
        mDuration = (TextView) findViewById(R.id.duration);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * The order of checks matters. A playing player is checked first, so a tap pauses it. A
     * prepared but paused player resumes. Anything else, such as a new player, prepares mPath, and
     * the listener's events then update the views.
     */
    private void toggle() {
        if (mPlayer == null) {
            mPlayer = new AudioPlayer(getContext(), mListener, true);
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else if (mPlayer.isPrepared()) {
            mPlayer.start();
        } else {
            mPlayer.prepareToDiskPlay(mPath);
        }
    }

    /**
     * The bar's maximum comes from duration and its position from onProgress, so both must use the
     * same unit, the seconds that setTotalTime expects.
     */
    private final AudioPlayListener mListener = new AudioPlayListener() {
        @Override
        public void duration(int duration) {
            setTotalTime(duration);
        }

        @Override
        public void onPause() {
            mPlayPause.setImageResource(R.drawable.listening_play_small_bg);
        }

        @Override
        public void onPlay() {
            mPlayPause.setImageResource(R.drawable.listening_pause_small_bg);
        }

        @Override
        public void onProgress(int progress) {
            mProgressBar.setProgress(progress);
            mProgress.setText(StringUtil.formatTime(progress));
        }

        @Override
        public void onCompletion() {
            // Completion and errors both reset the bar, the label and the icon to the start but
            // keep the player.
            initData();
        }

        @Override
        public void onError(int errorCode, String msg) {
            initData();
        }
    };

    public void setDiskPlayingUrl(String path) {
        mPath = path;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /** The recording's length in seconds. */
    public void setTotalTime(int seconds) {
        // For example, 125 seconds sets the bar's maximum to 125 and the label to "/" followed by
        // the formatted time.
        mProgressBar.setMax(seconds);
        mDuration.setText("/" + StringUtil.formatTime(seconds));
    }

    /** Back to the start, with the play icon. */
    public void initData() {
        mProgressBar.setProgress(0);
        mProgress.setText(StringUtil.formatTime(0));
        mPlayPause.setImageResource(R.drawable.listening_play_small_bg);
    }

    public void stop() {
        if (mPlayer != null) {
            // Stops the player but keeps it, unlike destory.
            mPlayer.stop();
        }
        initData();
    }

    public void destory() {
        if (mPlayer != null) {
            mPlayer.destory();
            mPlayer = null;
        }
    }
}
