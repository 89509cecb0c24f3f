package com.velvivel.allfolder;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Process-wide holder that passes the image to ActivityOutput. It is not thread-safe and is lost
 * when the process dies.
 */
public class ShareData {
    private static ShareData instance;
    public Bitmap bitmap;
    public File file;

    public static ShareData getInstance() {
        if (instance == null) {
            instance = new ShareData();
        }
        return instance;
    }
}
