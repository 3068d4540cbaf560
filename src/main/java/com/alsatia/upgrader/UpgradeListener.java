/*
 * Callbacks through which UpgradeManager reports update checks, download progress, install
 * readiness and failures.
 */
package com.alsatia.upgrader;

public interface UpgradeListener {
    void onUpdateAvailable(AppInfo info);

    void onProgress(int progress);

    void onDownloadStart();

    void onDownloadPaused();

    void onReadyToInstall();

    void onFailure();
}
