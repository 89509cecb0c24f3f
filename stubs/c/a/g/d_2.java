package c.a.g;

/**
 * Replacement for Fast Android Networking's DownloadListener, written for this app:
 * {@code a()} is onDownloadComplete, {@code a(error)} is onError; both are called on the main thread.
 */
public interface d_2 {

    void a();

    void a(c.a.e.a error);
}
