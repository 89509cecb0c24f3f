package com.velvivel.photoframe.model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One filter preview: its label, the picture drawn through the filter, and whether it is chosen.
 */
public class ThumbnailItem {
    public String name;
    public Bitmap bitmap;
    /**
     * False by default; CropActivity marks only Original as chosen at the start.
     */
    public boolean selected;
    public Filter filter;
}
