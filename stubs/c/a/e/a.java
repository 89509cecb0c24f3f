package c.a.e;

/**
 * Replacement for Fast Android Networking's ANError, written for this app: the error a download
 * reports (an HTTP failure or an I/O error); callers read its message.
 */
public class a extends Exception {

    public a(String message) {
        super(message);
    }

    public a(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
