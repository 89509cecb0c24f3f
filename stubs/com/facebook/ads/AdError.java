package com.facebook.ads;

// Stand-in for Audience Network's AdError (ad service, not available here): every load here ends in NO_FILL.
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
