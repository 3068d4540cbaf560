package com.alsatia.net.retrofit.download;

/**
 * Progress of a FileDownloader, reported on its own thread.
 */
public interface DownloadProgressListener {
    /** @param contentLength the bytes still to come in this run */
    void onPreExecute(long contentLength);

    /** @param downloadedBytes the bytes written in this run */
    void update(long downloadedBytes, boolean finished);

    void onError(String message);
}
