package com.velvivel.liteformvmaster.model;

/**
 * One entry of song.json: the song's audio and lyrics addresses and its name. The downloaded flag
 * marks the song the user picked in the list.
 */
public class SongInfo {
    private String songUrl;
    private String lyricsUrl;
    private String songName;
    /**
     * False until the list marks the picked song.
     */
    private boolean downloaded;

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getLyricsUrl() {
        return lyricsUrl;
    }

    public void setLyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
