package com.alsatia.upgrader;

/**
 * The newest version of the app, as apps/checkVersion answers it.
 */
public class AppInfo {
    private String downloadUrl;
    private int versionCode;
    private String versionName;
    private String description;
    private int forceUpdate;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    /** 1 when the update can't be declined. */
    public int getForceUpdate() {
        return forceUpdate;
    }
}
