/*
 * Downloads one URL into its save path as a task on the shared DiskCacheManager executor, and
 * reports progress, success, stop and error to a CacheListener. start() marks the item Wait and
 * queues it; run() marks it Start, begins the FileDownloader from the bytes already saved, then
 * blocks its pool thread on mLock. The progress callbacks, pause(), switchStatus() and delete()
 * notify mLock to release that thread. mCancel makes a queued run() return at once, and compareTo
 * orders queued items so higher priorities run first.
 */
package com.alsatia.cache;

import android.support.annotation.NonNull;

import com.alsatia.download.DownloadInfo;
import com.alsatia.download.DownloadStatus;
import com.alsatia.net.retrofit.download.DownloadProgressListener;
import com.alsatia.net.retrofit.download.FileDownloader;
import com.alsatia.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 缓存线程封装项
 * 下载线程具有可重用性，暂停/开始分别用boolean开关控制，线程具有多次执行，下载不会中断当前线程
 */

public class CacheThreadItem implements Runnable,Comparable<CacheThreadItem> {
    private final String TAG = CacheThreadItem.class.getSimpleName();
    /**准备中**/
    private static final int STATUS_PREPARE = 2;
    /**开始,工作中**/
    private static final int STATUS_START = 3;
    /**等待**/
    private static final int STATUS_WAIT = 1;
    /**暂停**/
    private static final int STATUS_PAUSE = 4;
    /**错误**/
    private static final int STATUS_ERROR = 5;
    /**完成**/
    private static final int STATUS_COMPLETE = 6;


    private DownloadInfo mInfo;

    private FileDownloader mDownloader;

    /**
     * Monitor a pool thread waits on in run() while a download runs; every stop, finish or error
     * path notifies it.
     */
    private Object mLock = new Object();

    /**
     * Set by every stop path so a run() still in the queue returns without downloading; only
     * start() clears it.
     */
    private boolean mCancel = false;

    private CacheListener mCacheListener;
    /**
     * Bytes already on disk when this run began; the downloader counts only bytes from this
     * session, so this is added back.
     */
    private long mStartPoint;

    /**
     * Field initializers run before this body, so mListener is already set when it is handed to
     * the FileDownloader.
     */
    public CacheThreadItem(@NonNull DownloadInfo info, CacheListener listener) {
        mInfo = info;
        mCacheListener = listener;
        File destinationFile = new File(info.getSavePath());
        // Makes sure a file exists at the save path before the downloader gets it.
        if(!destinationFile.exists() || destinationFile.isDirectory()){
            try {
                destinationFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mDownloader = new FileDownloader(mInfo.getUrl(),destinationFile,mListener);
        mStartPoint = mInfo.getDownloadedSize();
    }

    public DownloadInfo getDownloadInfo(){
        return mInfo;
    }

    public boolean isDownloading(){
        // Requires both Start status and the file on disk.
        return DownloadStatus.Start == mInfo.getStatus() && isFileExist();
    }

    public boolean isPrepared(){
        // True while queued (Wait) or running (Start); DiskCacheManager uses it to avoid
        // restarting such an item.
        return DownloadStatus.Start == mInfo.getStatus() || DownloadStatus.Wait == mInfo.getStatus();
    }

    public boolean isFileExist(){
        return new File(mInfo.getSavePath()).exists();
    }

    public void start(){
        // Refreshes the resume offset, since bytes may have been saved since the last run.
        mCancel = false;
        mStartPoint = mInfo.getDownloadedSize();
        mInfo.setStatus(DownloadStatus.Wait);
        // Uses the existing manager instance; a null context only works if the SDK context is
        // available.
        DiskCacheManager.getInstance(null).getExecutor().execute(this);
    }

    public void pause(){
        mCancel = true;
        removeFromThreadQueue();
        if(mDownloader != null){
            mDownloader.pause();
        }

        // Notifies only after the status is set, so the released thread logs the final state.
        mInfo.setStatus(DownloadStatus.Stop);
        if(mCacheListener != null){
            mCacheListener.onStop(mInfo.getUrl());
        }
        synchronized (mLock) {
            mLock.notify();
        }
    }

    /**
     * Start restarts the item; the three pause states stop it like pause() but keep the given
     * status.
     */
    public void switchStatus(DownloadStatus status){
        switch (status){
            case Start:
                start();
                break;
            case Stop:
            case PreparePause:
            case WaitPause:
                mCancel = true;
                removeFromThreadQueue();
                if(mDownloader != null){
                    mDownloader.pause();
                }

                mInfo.setStatus(status);
                if(mCacheListener != null){
                    mCacheListener.onStop(mInfo.getUrl());
                }
                synchronized (mLock) {
                    mLock.notify();
                }
                break;
            default:
                break;
        }
    }

    public void delete(){
        mCancel = true;
        removeFromThreadQueue();
        // Only a running item has a pool thread blocked on mLock to release.
        if(mInfo.getStatus() == DownloadStatus.Start){
            if(mDownloader != null){
                mDownloader.pause();
            }

            synchronized (mLock) {
                mLock.notify();
            }
        }
        deleteFile(mInfo.getSavePath());
    }

    @Override
    public void run() {
        if(mCancel){
            return ;
        }
        LogUtil.d(TAG, "download start: " + mInfo.getSavePath());
        mInfo.setStatus(DownloadStatus.Start);
        if(mCacheListener != null){
            mCacheListener.onStartDownload(mInfo.getUrl());
        }

        synchronized (mLock) {
            // Resumes from the saved byte count; the lock is held across the call and wait()
            // releases it, so notifiers block until this thread is waiting.
            mDownloader.download(mInfo.getDownloadedSize());
            //request wait to target thread
            try {
                mLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, mInfo.toString());
    }

    private DownloadProgressListener mListener = new DownloadProgressListener() {
        @Override
        public void onPreExecute(long contentLength) {
            // The reported length covers only the remaining bytes, so the saved part is added: 400
            // saved plus 600 remaining gives 1000; an existing total is kept.
            if (mInfo.getTotalSize() == 0) mInfo.setTotalSize(mInfo.getDownloadedSize() + contentLength);
        }

        @Override
        public void update(long totalBytes, boolean done) {
            // For example a start point of 400 and 100 new bytes record 500.
            mInfo.setDownloadedSize(mStartPoint + totalBytes);
            // Multiplying before dividing keeps integer precision; for example 500 * 100 / 1000
            // gives 50. A length the server did not give leaves the progress at 0.
            int progress = mInfo.getTotalSize() > 0 ? (int) ((mStartPoint + totalBytes) * 100 / mInfo.getTotalSize()) : 0;
            mInfo.setProgress(progress);

            if(mCacheListener != null){
                mCacheListener.progress(mInfo.getUrl(),progress);
            }

            if (done) {
                mInfo.setStatus(DownloadStatus.Complete);
                File file = new File(mInfo.getSavePath());
                // Drops the .bak part of the path to give the final name; the save path changes
                // only if the rename succeeds.
                File des = new File(file.getAbsolutePath().replace(".bak", ""));
                if(file.renameTo(des)){
                    mInfo.setSavePath(des.getAbsolutePath());
                }

                if(mCacheListener != null){
                    mCacheListener.onSuccess(mInfo.getUrl(),mInfo.getSavePath());
                }
                //release thread
                synchronized (mLock) {
                    mLock.notify();
                }
            }
        }

        @Override
        public void onError(String message) {
            mInfo.setStatus(DownloadStatus.Error);
            if(mCacheListener != null){
                mCacheListener.onError(mInfo.getUrl());
            }

            //release thread
            synchronized (mLock) {
                mLock.notify();
            }
        }
    };

    private void removeFromThreadQueue(){
        // Removing it from the executor queue keeps a stopped item from being run later.
        if(DiskCacheManager.getInstance(null).getExecutor().getQueue().contains(this)){
            DiskCacheManager.getInstance(null).getExecutor().getQueue().remove(this);
        }
    }

    public static void deleteFile(String filePath){
        File f = new File(filePath);
        // Deletes files only; a directory at that path is left alone.
        if(f.exists() && !f.isDirectory()){
            f.delete();
        }
    }

    @Override
    public int compareTo(CacheThreadItem o) {
        // Reversed order: a higher priority compares as smaller, so the priority queue hands it
        // out first; priority 5 against 2 gives -1.
        return (mInfo.getPriority() < o.getDownloadInfo().getPriority()) ? 1 :
                (mInfo.getPriority() > o.getDownloadInfo().getPriority()) ? -1 : 0;
    }

}
