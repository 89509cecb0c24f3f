package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Replacement for FFmpegAndroid's FFmpegNotSupportedException, written for this app: thrown by
 * loadBinary when the machine has no ffmpeg to run.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
