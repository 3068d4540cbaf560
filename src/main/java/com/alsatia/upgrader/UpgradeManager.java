/*
 * Checks a server for a newer app build, downloads its APK into an app-private folder and starts
 * installation once the archive's version matches. One lazily created instance holds that folder,
 * the current downloader and a downloading flag shared by all calls. The expected order is
 * checkUpdate, which delivers an AppInfo through onUpdateAvailable, then download with that
 * AppInfo. download first reuses an already-saved APK of the offered version; otherwise it streams
 * to a ".apk.bak" file, which onDownloaded renames to "<package>.apk" and checks before
 * installing.
 */
package com.alsatia.upgrader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.alsatia.AppContext;
import com.alsatia.UninitializedException;
import com.alsatia.download.DownloadInfo;
import com.alsatia.net.retrofit.download.DownloadProgressListener;
import com.alsatia.net.retrofit.download.FileDownloader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsatia.utils.LogUtil;
import unnamed.AppUtils;
import com.alsatia.net.HttpCallback;
import com.alsatia.net.HttpTaskUtil;

public class UpgradeManager {
    private String apkDir;
    private FileDownloader downloader;
    private static UpgradeManager instance;
    private Context context;
    /**
     * Set before a download starts and cleared on finish or error; download returns early while it
     * is true, so only one download runs at a time.
     */
    private boolean downloading=false;

    private UpgradeManager(Context context) {
        // The application context is kept so no activity is held by the singleton; with null input
        // the global AppContext is used instead.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            try {
                this.context = AppContext.getContext();
            } catch (UninitializedException e) {
                e.printStackTrace();
            }
        }

        // Uses the external app files folder "file" when external storage is mounted, else a
        // "file" folder inside internal app storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            apkDir = this.context.getExternalFilesDir("file").getAbsolutePath();
        } else {
            apkDir = this.context.getFilesDir().getAbsolutePath() + "/file";
        }

        File file = new File(apkDir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        // Clears a leftover APK from an earlier run as soon as the manager is created.
        deleteStaleApk();
    }

    /**
     * Double-checked locking; the context argument only matters on the first call, later calls
     * return the existing instance and ignore it.
     */
    public static UpgradeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Marks "<package>.apk" for deletion when the installed version is at least the archive's
     * version or the archive cannot be parsed; for example installed 120 with archive 120 is
     * marked, archive 121 is kept. deleteOnExit removes the file when the process exits, not right
     * away.
     */
    private void deleteStaleApk() {
        File file = new File(apkDir, context.getPackageName() + ".apk");
        if (file.exists() && !file.isDirectory()) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                if (AppUtils.getVersionCode(context, context.getPackageName()) >= info.versionCode) {
                    file.deleteOnExit();
                }
            } else {
                file.deleteOnExit();
            }
        }
    }

    /**
     * Sends a GET to url and maps the response's "data" object into an AppInfo; no version
     * comparison happens here, so the listener decides whether the build is newer.
     */
    public void checkUpdate(String url, final UpgradeListener listener) {
        HttpTaskUtil.getTask().reqHttpGet(url, null, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                parseResponse(response);
            }

            @Override
            public void onError(String errorMessage) {
                if(listener!=null) {
                    listener.onFailure();
                }
            }

            public void parseResponse(String json){
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONObject object = obj.optJSONObject("data");
                    // A response without "data" is routed through the same catch as malformed
                    // JSON, so the listener gets onFailure.
                    if (object == null) {
                        throw new JSONException("no data");
                    }

                    AppInfo info = new Gson().fromJson(object.toString(), AppInfo.class);
                    if (listener != null) {
                        listener.onUpdateAvailable(info);
                    }
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        }, String.class);
    }

    /**
     * Returns true only when the saved archive's version equals the offered version and exceeds
     * the installed one, then reports readiness and launches the installer; for example offered
     * 121, archive 121, installed 120 installs, while archive 120 is marked for deletion and false
     * is returned.
     */
    private boolean installExistingApk(AppInfo appInfo, UpgradeListener listener) {
        File file = new File(apkDir, context.getPackageName() + ".apk");
        if (file.exists() && !file.isDirectory()) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            int v = AppUtils.getVersionCode(context, context.getPackageName());

            if (info != null && appInfo.getVersionCode() == info.versionCode && appInfo.getVersionCode() > v) {
                if (listener != null) {
                    listener.onReadyToInstall();
                }
                AppUtils.installApk(context, file.getAbsolutePath());
                return true;
            } else {
                file.deleteOnExit();
            }
        }

        return false;
    }

    public void download(String url, final AppInfo appInfo, final UpgradeListener listener) {
        // A matching saved APK skips the download entirely, and a running download blocks a second
        // one.
        if (installExistingApk(appInfo, listener) || downloading ) {
            return;
        }

        // Without a download URL nothing happens and the listener is not called.
        if(appInfo.getDownloadUrl() == null) {
            return;
        }

        final DownloadInfo downloadInfo = new DownloadInfo(appInfo.getDownloadUrl(), url, false);

        // The download goes to a ".apk.bak" name so a partial file is never the "<package>.apk"
        // that installExistingApk and deleteStaleApk inspect.
        String savePath = apkDir + "/" + context.getPackageName() + ".apk.bak";
        File file = new File(savePath);

        // Any earlier partial file is removed before writing.
        if (file.exists()) {
            file.delete();
        }

        File saveFile = new File(savePath);
        downloadInfo.setSavePath(savePath);

        // Captured once; each progress update adds the bytes reported for this run to it.
        final long downloadedSize = downloadInfo.getDownloadedSize();
        if (downloader == null) {
            downloader = new FileDownloader(downloadInfo.getUrl(), saveFile, new DownloadProgressListener() {
                @Override
                public void onPreExecute(long contentLength) {
                    downloading=true;
                    if (listener != null) {
                        listener.onDownloadStart();
                    }

                    // The total is fixed only once, as already-downloaded bytes plus the reported
                    // content length, so progress is measured against the whole file.
                    if (downloadInfo.getTotalSize() == 0) {
                        downloadInfo.setTotalSize(downloadInfo.getDownloadedSize() + contentLength);
                    }
                }

                @Override
                public void update(long downloadedByte, boolean finished) {
                    long i = downloadedSize + downloadedByte;
                    downloadInfo.setDownloadedSize(i);

                    if (listener != null) {
                        // Percent of the total; for example 500,000 of 2,000,000 bytes reports 25.
                        listener.onProgress((int) (i * 100.0 / downloadInfo.getTotalSize()));
                        LogUtil.e((int) (i*100/downloadInfo.getTotalSize())+"     "+ downloadInfo.getTotalSize()+"         "+i*100);
                    }
                    if (finished) {
                        downloading=false;
                        // The next download gets a downloader of its own, with its own listener.
                        downloader = null;
                        // State is cleared before verifying, so a failure in onDownloaded still
                        // leaves the manager ready for another download.
                        onDownloaded(appInfo, downloadInfo, listener);
                    }
                }

                @Override
                public void onError(String message) {
                    // Clearing the flag and downloader lets the next download call start over with
                    // a fresh downloader.
                    downloading=false;
                    downloader = null;
                    if (listener != null) {
                        listener.onFailure();
                    }

                }
            });
        }

        // Set here, not only in onPreExecute, so a call arriving before the downloader reports
        // back still returns early.
        downloading=true;
        downloader.download(downloadedSize);
    }

    /**
     * Ignores the result if the finished URL no longer matches the offered one; otherwise renames
     * the file and installs only when the archive's version equals the offered version.
     */
    private void onDownloaded(AppInfo appInfo, DownloadInfo downloadInfo, UpgradeListener listener) {
        if (!downloadInfo.getUrl().equals(appInfo.getDownloadUrl())) {
            return;
        }

        File oldFile = new File(downloadInfo.getSavePath());
        File newFile = new File(apkDir, context.getPackageName() + ".apk");
        if (oldFile.renameTo(newFile)) {
            downloadInfo.setSavePath(newFile.getAbsolutePath());

            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(newFile.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
            // Unlike installExistingApk, this checks only against the offered version, not the
            // installed one.
            if (info != null && appInfo.getVersionCode() == info.versionCode) {
                if (listener != null) {
                    listener.onReadyToInstall();
                }

                AppUtils.installApk(context, newFile.getAbsolutePath());
                return;
            }
        }

        if (listener != null) {
            listener.onFailure();
        }

        // Both names are marked for removal at process exit, whichever one exists after a failed
        // rename or version check.
        oldFile.deleteOnExit();
        newFile.deleteOnExit();
    }
}
