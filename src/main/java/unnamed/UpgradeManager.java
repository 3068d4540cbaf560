/*
 * Keeps one process-wide manager that asks the upgrader library's own UpgradeManager for update
 * information and drives the upgrade dialogs. checkUpdate stores the caller's UpgradeCallback and
 * passes downloadCallback to the library. When the library reports an update, downloadCallback
 * keeps appInfo and reports whether the update is usable. showUpgradeDialog then offers that
 * appInfo, and its update button starts the download through the same downloadCallback. Progress
 * events reach the UpgradeCallback, so the caller can drive showProgressDialog, updateProgress and
 * dismissProgressDialog. showProgressDialog reads appInfo, so it needs a prior check that found an
 * update.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.alsatia.upgrader.AppInfo;
import com.alsatia.upgrader.UpgradeListener;
import com.alsatia.toefl.R;
import com.alsatia.utils.StringUtil;

public class UpgradeManager {
    private static UpgradeManager instance;
    private Context appContext;
    private AppInfo appInfo;
    /**
     * Only the callback from the latest checkUpdate is kept, and download events go to it.
     */
    private UpgradeCallback listener;
    private UpdateProgressDialog progressDialog;
    private UpgradeDialog upgradeDialog;
    private boolean downloading = false;

    private UpgradeListener downloadCallback = new UpgradeListener() {
        @Override
        public void onUpdateAvailable(AppInfo appInfo) {
            if (listener != null) {
                boolean updateAvailable = false;
                // An update counts only with a non-empty download URL and a version code above the
                // installed one. For example, server 12 against installed 11 stores appInfo and
                // reports true, while 11 against 11 reports false and keeps any earlier appInfo.
                if (appInfo != null && !StringUtil.isEmpty(appInfo.getDownloadUrl())) {
                    int versionCode = AppUtils.getVersionCode(appContext, appContext.getPackageName());
                    if (appInfo.getVersionCode() > versionCode) {
                        UpgradeManager.this.appInfo = appInfo;
                        updateAvailable = true;
                    }
                }
                listener.onUpdateChecked(updateAvailable);
            }
        }

        @Override
        public void onDownloadStart() {
            downloading = true;
            if (listener != null) {
                listener.onDownloadStarted();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onDownloadProgress(progress);
            }
        }

        @Override
        public void onDownloadPaused() {
            downloading = false;
        }

        @Override
        public void onReadyToInstall() {
        }

        @Override
        public void onFailure() {
            if (listener != null) {
                listener.onDownloadFailed();
            }
            downloading = false;
        }
    };


    private UpgradeManager(Context context) {
        this.appContext = context;
    }

    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    // Holds the application context, so the singleton keeps no reference to the
                    // first caller's activity.
                    instance = new UpgradeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void checkUpdate(String url, UpgradeCallback callback) {
        this.listener = callback;
        com.alsatia.upgrader.UpgradeManager.getInstance(appContext).checkUpdate(url, downloadCallback);
    }

    public void showUpgradeDialog(final Activity activity) {
        try {
            // When called on the UI thread the runnable runs at once and its exceptions reach this
            // catch; from other threads it runs later, outside it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (appInfo != null) {
                        if (upgradeDialog != null) {
                            upgradeDialog.dismiss();
                        }
                        upgradeDialog = new UpgradeDialog(activity);
                        final String appName = appContext.getResources().getString(R.string.app_name);
                        // A forceUpdate of 1 hides the close button and blocks the back key and
                        // outside touches from cancelling the dialog.
                        upgradeDialog.setCloseable(appInfo.getForceUpdate() != 1)
                                .setContent(appInfo.getDescription())
                                .setVersion(appName + " v" + appInfo.getVersionName())
                                .setListener(new UpgradeDialog.UpgradeDialogListener() {
                                    @Override
                                    public void onUpdateClick() {
                                        com.alsatia.upgrader.UpgradeManager.getInstance(appContext).download(appName, appInfo, downloadCallback);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                })
                                .show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog(Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new UpdateProgressDialog(activity);
        progressDialog.setDismissible(appInfo.getForceUpdate() != 1).show();
    }

    public void updateProgress(Activity activity, int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.updateProgress(appContext.getString(com.alsatia.toefl.R.string.download_progress) + progress + "%", progress);
            // The text is the download_progress string followed by the number and a percent sign;
            // at 100 the dialog closes itself.
            if (progress == 100) {
                progressDialog.dismiss();
            }
        }
    }

    public void dismissProgressDialog(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
