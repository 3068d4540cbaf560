/*
 * Singleton that serves files cached under a "file" folder in the app's external or internal cache
 * directory, and starts downloads for missing ones. Each URL maps to a file named by its last path
 * segment; a missing file is downloaded to that name plus ".bak" by a CacheThreadItem, which
 * renames it when done. Items are kept in mCacheThreads and run on a five-thread pool whose
 * priority queue orders waiting items by priority. An existing ".bak" file is resumed from its
 * length. It also sums and clears the cache folder.
 */
package com.alsatia.cache;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.alsatia.AlsatiaSDK;
import com.alsatia.UninitializedException;
import com.alsatia.download.DownloadInfo;
import com.alsatia.net.retrofit.download.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于文件缓存的处理
 */

public class DiskCacheManager {
    private List<CacheThreadItem> mCacheThreads;
    private static volatile DiskCacheManager mInstance;

    /**
     * Keeps the application context so the singleton does not hold a caller's shorter-lived
     * context.
     */
    private Context mContext;

    private FileDownloader mDownloader;
    private String mCacheDir;
    private final int MAX_CACHE_SIZE = 5;
    private ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * Unbounded, so tasks are never rejected; beyond five running ones they wait here ordered by
     * CacheThreadItem.compareTo.
     */
    private PriorityBlockingQueue mQueue = new PriorityBlockingQueue();

    private DiskCacheManager(Context context){
        if(context != null){
            mContext = context.getApplicationContext();
        } else {
            try {

                mContext = AlsatiaSDK.getApplicationContext();
            } catch (UninitializedException e) {
                e.printStackTrace();
            }
        }

        // External cache is used only while external storage is mounted.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            mCacheDir = mContext.getExternalCacheDir().getAbsolutePath() + "/file";
        } else{
            mCacheDir = mContext.getCacheDir().getAbsolutePath() + "/file";
        }

        File dir = new File(mCacheDir);
        if(!dir.exists() || !dir.isDirectory()){
            dir.mkdirs();
        }

        // Core and maximum sizes are equal, so the pool stays at five threads and the one-minute
        // keep-alive does not shrink it.
        mThreadPoolExecutor = new ThreadPoolExecutor(MAX_CACHE_SIZE,MAX_CACHE_SIZE,1, TimeUnit.MINUTES,
                mQueue);
        mCacheThreads = new ArrayList<CacheThreadItem>();
    }

    /**
     * Double-checked locking on the volatile field; the context matters only on the first call and
     * is ignored later.
     */
    public static DiskCacheManager getInstance(Context context){
        if(mInstance == null){
            synchronized (DiskCacheManager.class){
                if(mInstance == null){
                    mInstance = new DiskCacheManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * 判断是否存在文件
     * @param url
     * @return
     */
    public boolean isFileCached(String url){
        File cacheFile = new File(mCacheDir, getName(url));
        return cacheFile != null && cacheFile.isFile();
    }

    /**
     * 加载文件
     *
     * @param url
     * @param listener
     * @return 已缓存时返回缓存文件，否则开始下载并返回null
     */
    public File loadFile(@NonNull String url,CacheListener listener){
        // Each new request outranks earlier ones: with 3 tracked items the priority is 4, so it
        // runs before older queued items.
        return loadFile(url,listener,mCacheThreads.size() + 1);
    }

    public synchronized File loadFile(@NonNull String url,CacheListener listener,int priority){
        File cacheFile = new File(mCacheDir, getName(url));
        // A cached hit calls onSuccess synchronously before returning; a miss starts a download
        // and returns null.
        if (cacheFile.exists() && cacheFile.isFile()) {
            if(listener != null){
                listener.onSuccess(url,cacheFile.getAbsolutePath());
            }
        } else {
            downloadFile(url,priority,listener);
            cacheFile = null;
        }

        return cacheFile;
    }

    /**
     * 加载文件列表
     * @param list
     */
    public void loadFileList(List<String> list){
        for(String url:list){
            // Priority 0 with no listener, so list preloads rank below single loads, whose default
            // is at least 1.
            loadFile(url,null,0);
        }
    }

    public ThreadPoolExecutor getExecutor(){
        // Recreated lazily with the same queue, so items already queued are kept.
        if(mThreadPoolExecutor == null){
            mThreadPoolExecutor = new ThreadPoolExecutor(MAX_CACHE_SIZE,MAX_CACHE_SIZE,1,TimeUnit.MINUTES,
                    mQueue);
        }
        return mThreadPoolExecutor;
    }

    private synchronized void downloadFile(String url, int priority, CacheListener listener){
        mThreadPoolExecutor.getActiveCount();
        CacheThreadItem threadItem = findByUrl(url);
        // An item that is queued or running is left as is and the new listener is not attached to
        // it.
        if(threadItem != null){
            /**存在对应线程，判断是否正在工作，直接开始下载**/
            if(!threadItem.isPrepared() && priority > threadItem.getDownloadInfo().getPriority()){
                if(mThreadPoolExecutor.getQueue().contains(threadItem)){
                    mThreadPoolExecutor.getQueue().remove(threadItem);
                }
                threadItem.getDownloadInfo().setPriority(priority);
                threadItem.start();
            }
        } else {
            DownloadInfo info = new DownloadInfo(false);
            info.setUrl(url);
            info.setTitle(getName(url));
            info.setPriority(priority);
            /**判断是文件已经下载过半的断点处理**/
            File bakFile = new File(mCacheDir,info.getTitle() + ".bak");
            // A leftover .bak file is a partial download, so its length becomes the resume offset.
            if(bakFile.exists()){
                info.setSavePath(bakFile.getAbsolutePath());
                info.setDownloadedSize(bakFile.length());
            } else {
                info.setSavePath(mCacheDir+"/"+info.getTitle() + ".bak");
            }

            /**不存对应线程，先创建线程对象，再加入队列**/
            threadItem = new CacheThreadItem(info,listener);
            // Tracked before start() so later calls for the same URL find it.
            mCacheThreads.add(threadItem);

            /**将线程加入执行队列**/
            threadItem.start();
        }
    }

    /**
     * 停理第一个正在下载的线程，并存储断点（适用于并发下载且当前已达到最大并发数）
     */
    private void stopFirstDownloadingThread(int priority){
        Iterator<CacheThreadItem> iter = mCacheThreads.iterator();
        while(iter.hasNext()){
            CacheThreadItem item = iter.next();
            // Pauses at most one item: the first in list order that is downloading with a lower
            // priority.
            if(item.getDownloadInfo().getPriority() < priority && item.isDownloading()){
                item.pause();
                break;
            }
        }
    }

    /**
     * 取得对应的线程对象
     * @return
     */
    private CacheThreadItem findByUrl(String url){
        Iterator<CacheThreadItem> iter = mCacheThreads.iterator();
        while(iter.hasNext()){
            CacheThreadItem item = iter.next();
            if(item.getDownloadInfo().getUrl().equals(url)){
                // An item whose file has vanished is dropped so the caller builds a new one;
                // returning right away ends the loop after the removal.
                if(!item.isFileExist()){
                    mCacheThreads.remove(item);
                    item = null;
                }
                return item;
            }
        }

        return null;
    }

    public long getCacheFilesSize(){
        return getFolderSize(new File(mCacheDir));
    }

    /**
     * 清除缓存
     */
    public void clearCacheFiles() {
        deleteFiles(new File(mCacheDir));
        File dir = new File(mCacheDir);
        if(!dir.exists() || !dir.isDirectory()){
            dir.mkdirs();
        }
    }

    public static long getFolderSize(File file){

        long size = 0;
        try {
            // listFiles gives null for a non-directory; that and any other exception are caught
            // and the sum so far is returned.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++){
                if (fileList[i].isDirectory()){
                    size = size + getFolderSize(fileList[i]);
                } else{
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return size;
    }

    private static boolean deleteFiles(File dir) {
        // Depth first: children are deleted before their directory, and the first failure stops
        // the walk.
        if (dir!=null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFiles(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }


    // 生成缓存文件的文件名
    private String getName(String url) {
        // Keeps the text after the last slash, so a URL ending in /a/b.mp4 maps to b.mp4; URLs
        // sharing that last segment share one cache file.
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
