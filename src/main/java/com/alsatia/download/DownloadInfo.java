package com.alsatia.download;

/**
 * One file to download: where from, where to, and how far it has come.
 */
public class DownloadInfo {
    private String url;
    private String title;
    private String savePath;
    private long downloadedSize;
    private long totalSize;
    private int priority;
    private int progress;
    private boolean background;
    private DownloadStatus status = DownloadStatus.Wait;

    public DownloadInfo(boolean background) {
        this.background = background;
    }

    public DownloadInfo(String url, String title, boolean background) {
        this(background);
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" + url + " -> " + savePath + ", " + downloadedSize + "/" + totalSize + ", " + status
                + ", progress " + progress + ", background " + background + "}";
    }
}
