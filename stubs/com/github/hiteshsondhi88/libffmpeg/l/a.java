package com.github.hiteshsondhi88.libffmpeg.l;

/**
 * Replacement for FFmpegAndroid's FFmpegNotSupportedException, written for this app: thrown by
 * loadBinary when the machine has no ffmpeg to run.
 */
public class a extends Exception {

    public a(String message) {
        super(message);
    }
}
