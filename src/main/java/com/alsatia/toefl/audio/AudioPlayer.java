/*
 * Plays one audio source at a time through an Android MediaPlayer, using a disk-cached copy of an
 * HTTP audio file when the cache returns one. prepareToPlay sets the source and prepares
 * asynchronously; onPrepared reports the length and starts playback, and completion, error and
 * seek events go to an AudioPlayListener. The first error re-prepares the same URL with the cache
 * bypassed. With progress enabled, start queues a loop on one background thread that posts the
 * position each second to a main-thread Handler; destory must be the last call.
 */
package com.alsatia.toefl.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alsatia.cache.CacheListener;
import com.alsatia.cache.DiskCacheManager;
import com.alsatia.utils.LogUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayer implements OnMediaPlayListener {
    private ExecutorService mSingleThreadExecutor;
    private MediaPlayer mPlayer;
    private AudioPlayListener mListener;
    private int mDuration;
    private Context mContext;
    private final int UPDATE_PROGRESS = 0x1001;
    private boolean mPlaying = false;
    /**
     * Set only by the three-argument constructor; while it is false, start launches no progress
     * loop.
     */
    private boolean mProgressEnabled;
    private boolean mPrepared = false;
    private String mUrl;
    /**
     * True until the first error, and once cleared it stays false, so this player never reads the
     * cache again.
     */
    private boolean mUseLocal = true;
    public AudioPlayer(Context context, AudioPlayListener listener) {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mContext = context;
        mListener = listener;
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                AudioPlayer.this.onPrepared();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Read first, because onError clears mUseLocal when it starts the retry.
                boolean retry = mUseLocal;
                AudioPlayer.this.onError(what, extra, "");
                // Returning false makes MediaPlayer also call the completion listener after this
                // error, so onCompletion follows onError, except while the retry prepares.
                return retry;
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AudioPlayer.this.onCompletion();
            }
        });

        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if(mListener != null){
                    mListener.onSeekCompletion();
                }
            }
        });
    }

    @Override
    public void onPrepared() {
        LogUtil.d("onPrepared");
        mPrepared = true;
        if(null != mListener){
            mListener.duration(mPlayer.getDuration() / 1000);
        }
        start();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onLoadProgress(int percent) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onCompletion() {
        // Clearing mPlaying also ends the progress loop at its next check.
        mPrepared = false;
        mPlaying = false;
        if(null != mListener){
            mListener.onCompletion();
        }
        LogUtil.d("onCompletion");
    }

    @Override
    public void onCircleStart() {

    }

    @Override
    public void onChangeQualitySuccess(String url) {

    }

    @Override
    public void onChangeQualityFail(int preQuality, String nowQuality) {

    }

    @Override
    public void onError(int errorcode, int arg1, String s) {
        mPrepared = false;
        mPlaying = false;
        mPlayer.reset();
        if(null != mListener){
            mListener.onError(errorcode, s);
        }
        if(mUseLocal){
            mUseLocal = false;
            prepareToPlay(mUrl);
        }
    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void onFirstFrameStart() {

    }

    public AudioPlayer(Context context, AudioPlayListener listener, boolean showProgess) {
        this(context, listener);
        mProgressEnabled = showProgess;
    }

    /**
     * Only URLs that start with http and end in .mp3, .aac, .wav or .amr are looked up in the disk
     * cache; a .m4a link, for example, is streamed directly.
     */
    public void prepareToPlay(String url) {
        try {
            mUrl = url;
            mPlayer.reset();
            File file = null;
            if(url.startsWith("http") && (url.endsWith(".mp3") || url.endsWith(".aac") || url.endsWith(".wav") || url.endsWith(".amr"))){
                file = DiskCacheManager.getInstance(mContext).loadFile(url, mCacheListener);
            }
            if(null != file && mUseLocal){
                mPlayer.setDataSource(file.getAbsolutePath());
            }else{
                mPlayer.setDataSource(url);
            }
            // Preparation is asynchronous and onPrepared fires later. Exceptions thrown above are
            // reported as an error, which retries once from the URL.
            mPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            onError(0, 0, String.valueOf(e.getMessage()));
        }
    }


    /**
     * Plays a local path without the cache or the retry; exceptions thrown while setting the
     * source are only printed, not reported.
     */
    public void prepareToDiskPlay(String url){
        try{
            mUrl = url;
            mPlayer.reset();
            File file = new File(url);
            if(null != file){
                mPlayer.setDataSource(url);
            }
            mPlayer.prepareAsync();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call queues a new progress loop. Because the executor has one thread, a queued loop
     * waits until the previous one sees mPlaying false.
     */
    public void start() {
        try {
            mPlaying = true;
            mPlayer.start();
            if(null != mListener){
                mListener.onPlay();
            }
            if (mProgressEnabled) {
                if (null == mSingleThreadExecutor) {
                    mSingleThreadExecutor = Executors.newSingleThreadExecutor();
                }
                // 执行
                mSingleThreadExecutor.execute(new UpdateProgressThread());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing mPlaying ends the running progress loop, so a later start queues a fresh one.
     */
    public void pause(){
        try {
            mPlayer.pause();
            mPlaying = false;
            if (null != mListener) {
                mListener.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends no listener callback, and after stop the player must be prepared again before it can
     * play.
     */
    public void stop(){
        try {
            mPlayer.stop();
            mPlaying = false;
            mPrepared = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isPrepared(){
        return mPrepared;
    }

    /**
     * Takes whole seconds (90 becomes 90000 ms); the listener hears onSeekCompletion when the seek
     * ends.
     */
    public void seek(int seconds) {
        try {
            mPlayer.seekTo(seconds * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player only if it is prepared, then releases it and drops the context, listener
     * and pending progress messages; the object cannot play afterwards.
     */
    public void destory() {
        try {
            mPlaying = false;
            if(null != mPlayer && isPrepared()){
                mPlayer.stop();
            }
            mPrepared = false;
            mPlayer.reset();
            mPlayer.release();
            mContext = null;
            mListener = null;
            mSingleThreadExecutor.shutdown();
            mSingleThreadExecutor = null;
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so onProgress reaches the listener on the main thread even though
     * positions are read on the executor thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case UPDATE_PROGRESS:
                    if (null != mListener) {
                        mListener.onProgress(msg.arg1);
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    // 更新进度线程
    private class UpdateProgressThread implements Runnable {
        @Override
        public void run() {
            // Posts the position in whole seconds (61500 ms gives 61) once a second for as long as
            // mPlaying holds.
            while (mPlaying) {
                try {
                    Message msg = mHandler.obtainMessage(UPDATE_PROGRESS);
                    msg.arg1 = mPlayer.getCurrentPosition() / 1000;
                    mHandler.sendMessage(msg);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private CacheListener mCacheListener = new CacheListener() {
        @Override
        public void onStartDownload(String url) {

        }

        @Override
        public void progress(String url, int progress) {

        }

        @Override
        public void onStop(String url) {

        }

        @Override
        public void onError(String url) {
        }

        @Override
        public void onSuccess(String url, String filePath) {
        }
    };
}
