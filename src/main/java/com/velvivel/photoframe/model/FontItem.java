package com.velvivel.photoframe.model;

/**
 * A font of the frame editor, by its path inside the assets.
 */
public class FontItem {
    /**
     * There is no setter, so an item keeps the path it was made with.
     */
    private String path;

    public FontItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
