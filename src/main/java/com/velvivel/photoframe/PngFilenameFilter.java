/*
 * Accepts a directory entry only when its name ends in lowercase ".png".
 */
package com.velvivel.photoframe;

import java.io.File;
import java.io.FilenameFilter;

public class PngFilenameFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        return (name.endsWith(".png"));
    }
}
