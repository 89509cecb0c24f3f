/*
 * Pairs one image file with a checkbox selection flag for the photo grid; the flag starts false.
 */
package com.velvivel.allfolder;

import java.io.File;

public class ImageItem {
    public File file;
    public boolean selected = false;

    public File getFile() {
        return this.file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
