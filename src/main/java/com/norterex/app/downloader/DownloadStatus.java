package com.norterex.app.downloader;

/**
 * State of one book download task, returned by BookDownloader's callables.
 */
public enum DownloadStatus {
    STARTED,
    FINISHED,
    CANCELLED,
    ERROR
}
