package com.alsatia.download;

public enum DownloadStatus {
    Wait, Start, Stop, PreparePause, WaitPause, Complete, Error
}
