/*
 * Callbacks that AudioPlayer sends its client; duration and progress arrive in whole seconds, and
 * onSeekCompletion does nothing by default.
 */
package com.alsatia.toefl.audio;

public abstract class AudioPlayListener {
    public abstract void duration(int duration);
    public abstract void onPause();
    public abstract void onPlay();
    public abstract void onProgress(int progress);
    public abstract void onCompletion();
    public abstract void onError(int errorCode, String msg);
    public  void onSeekCompletion(){}

}
