package com.velvivel.photoframe.Touch;

/**
 * The title of the list the user came from ("Photo Frame" or "Greeting Card"), kept for the
 * screens that follow.
 */
public class TouchTitle {
    /**
     * It starts empty rather than null, so it can be read before any list sets it.
     */
    public static String title = "";
}
