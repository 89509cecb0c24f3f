package com.velvivel.Wallpaper;

/**
 * The url of the picture last chosen in a list, kept while the next screens open.
 */
public class WallpaperSelection {

    /**
     * Starts as an empty string, not null, until a list sets it.
     */
    public static String path = "";
}
