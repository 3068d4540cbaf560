package com.alsatia.cache;

/**
 * Progress of a file the disk cache downloads; called on the download's thread.
 */
public interface CacheListener {
    void onStartDownload(String url);

    void progress(String url, int percent);

    void onStop(String url);

    void onError(String url);

    void onSuccess(String url, String filePath);
}
