package c.a.g;

/**
 * Replacement for Fast Android Networking's DownloadProgressListener, written for this app:
 * {@code a(bytesDownloaded, totalBytes)} is onProgress, called on the main thread.
 */
public interface e_2 {

    void a(long bytesDownloaded, long totalBytes);
}
