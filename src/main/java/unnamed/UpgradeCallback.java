package unnamed;

public interface UpgradeCallback {
    void onDownloadStarted();

    void onDownloadFailed();

    void onDownloadProgress(int progress);

    /**
     * updateAvailable is true only when a newer version with a non-empty download URL was found.
     */
    void onUpdateChecked(boolean updateAvailable);
}
