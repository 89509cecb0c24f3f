package com.velvivel.liteformvmaster.model;

/**
 * One image of a gallery folder: its path (shown as the title) and whether it is picked. Two
 * tracks are equal when their paths are, so a path can be looked up with new Track(path).
 */
public class Track {
    private String title;
    private boolean selected;

    public Track(String title) {
        this(title, false);
    }

    public Track(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Only the title counts, so selection state does not affect equality. Two null titles are
        // equal.
        return o instanceof Track && (title == null ? ((Track) o).title == null : title.equals(((Track) o).title));
    }

    @Override
    public int hashCode() {
        // Matches equals: the same title gives the same hash.
        return title == null ? 0 : title.hashCode();
    }
}
