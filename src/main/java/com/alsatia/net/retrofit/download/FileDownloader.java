/*
 * Downloads one URL into a file on a background thread, resuming from a byte offset with an HTTP
 * Range request. download clears the pause flag and starts a new thread for each call. pause sets
 * a volatile flag, which the copy loop checks after each chunk, so the copy stops after the
 * current write. All listener callbacks run on that download thread, and a run ends with update(…,
 * true), a last update(…, false) after a pause, or onError.
 */
package com.alsatia.net.retrofit.download;

import com.alsatia.net.HttpTaskUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on a thread of its own, going on from a given offset, so that a
 * paused or broken download resumes where it stopped.
 */
public class FileDownloader {
    private final String mUrl;
    private final File mFile;
    private final DownloadProgressListener mListener;
    private volatile boolean mPaused;

    public FileDownloader(String url, File file, DownloadProgressListener listener) {
        mUrl = url;
        mFile = file;
        mListener = listener;
    }

    /** Starts the download from the byte offset given. */
    public void download(final long offset) {
        mPaused = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(offset);
            }
        }, "FileDownloader").start();
    }

    public void pause() {
        mPaused = true;
    }

    private void fetch(long offset) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpTaskUtil.resolve(mUrl)).openConnection();
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                mListener.onError("HTTP " + code);
                return;
            }
            // If the server ignores Range and answers 200, append stays false and the file is
            // rewritten from byte 0; e.g. offset 4096 with a 206 answer appends, while a 200
            // answer starts the file over.
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            // getContentLengthLong gives -1 when the length is unknown, and after a 206 it counts
            // only the remaining bytes, not the full size.
            mListener.onPreExecute(conn.getContentLengthLong());
            File parent = mFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long written = 0;
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(mFile, append)) {
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; a pause returns from
                // inside the try, which still closes both streams.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    written += n;
                    if (mPaused) {
                        mListener.update(written, false);
                        return;
                    }
                    mListener.update(written, false);
                }
            }
            mListener.update(written, true);
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            mListener.onError(String.valueOf(e.getMessage()));
        }
    }
}
