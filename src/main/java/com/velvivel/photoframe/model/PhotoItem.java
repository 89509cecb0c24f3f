package com.velvivel.photoframe.model;

import java.util.ArrayList;

/**
 * One gallery entry: a photo (its path) or a folder (its name and the paths of its photos).
 */
public class PhotoItem {
    private String path;
    private String folderName;
    /**
     * It starts empty, so a photo entry returns an empty list, not null.
     */
    private ArrayList<String> paths = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<String> paths) {
        // The given list is kept as it is, so later changes by the caller show here.
        this.paths = paths;
    }
}
