package com.androidnetworking.error;

/**
 * Replacement for Fast Android Networking's ANError, written for this app: the error a download
 * reports (an HTTP failure or an I/O error); callers read its message.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
