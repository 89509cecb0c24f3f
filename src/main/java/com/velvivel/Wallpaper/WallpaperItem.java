package com.velvivel.Wallpaper;

/**
 * One picture of a list served by the API: a wallpaper, a photo frame or a greeting card.
 * The frame editor reads the same image url as its path.
 */
public class WallpaperItem {

    private String name;
    private String imageUrl;
    private String thumbUrl;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * getPath and getFramePath both return imageUrl, so setImageUrl changes all three.
     */
    public String getPath() {
        return imageUrl;
    }

    public String getFramePath() {
        return imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
