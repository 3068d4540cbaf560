/*
 * Callback contract for playback events, from loading and buffering through preparation, seeking,
 * completion, errors and quality changes. AudioPlayer implements it and acts only on onPrepared,
 * onCompletion and onError.
 */
package com.alsatia.toefl.audio;

public interface OnMediaPlayListener {

    public void onLoadStart();

    public void onLoadEnd();

    public void onLoadProgress(int progress);

    public void onBufferingUpdate(int percent);

    public void onPrepared();

    public void onSeekComplete();

    public void onCompletion();

    public void onError(int errorcode, int arg1, String s);

    public void onInfo(int what, int extra);

    public void onCircleStart();

    public void onChangeQualitySuccess(String url);

    public void onChangeQualityFail(int preQuality, String nowQuality);

    public void onStopped();

    void onFirstFrameStart();
}
