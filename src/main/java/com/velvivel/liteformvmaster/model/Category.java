package com.velvivel.liteformvmaster.model;

import java.util.ArrayList;

/**
 * A gallery folder: its absolute path as the name, the number of images in it and the images.
 */
public class Category {
    private String name;
    private int count;
    /**
     * Starts as an empty list, so getItems is never null unless setItems is given null.
     */
    private ArrayList<Track> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Stored separately and not derived from the size of items.
        this.count = count;
    }

    public ArrayList<Track> getItems() {
        return items;
    }

    public void setItems(ArrayList<Track> items) {
        this.items = items;
    }
}
