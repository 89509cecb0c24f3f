package com.androidnetworking.interfaces;

/**
 * Replacement for Fast Android Networking's DownloadProgressListener, written for this app:
 * onProgress is called on the main thread.
 */
public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
