package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Replacement for FFmpegAndroid's FFmpeg, written for this app: the library's binary is built for
 * Android and can't run here, so loadBinary links {@code getFilesDir()/ffmpeg} to
 * the machine's ffmpeg (the first one on PATH), which CreateVideoTask and AddMusicTask then run.
 */
public class FFmpeg {

    private final Context context;

    private FFmpeg(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A fresh instance on each call, so it always links into the files
     * folder of the context given (under Robolectric each test has its own).
     */
    public static FFmpeg getInstance(Context context) {
        return new FFmpeg(context);
    }

    /**
     * Makes {@code getFilesDir()/ffmpeg} the machine's ffmpeg, then calls the handler's
     * success and finish, or failure and finish when the link can't be made.
     *
     * @throws FFmpegNotSupportedException when the machine has no ffmpeg on PATH
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        File machineFfmpeg = findOnPath();
        if (machineFfmpeg == null) {
            throw new FFmpegNotSupportedException("no ffmpeg on PATH");
        }
        try {
            File target = new File(context.getFilesDir(), "ffmpeg");
            target.getParentFile().mkdirs();
            Files.deleteIfExists(target.toPath());
            Files.createSymbolicLink(target.toPath(), machineFfmpeg.toPath());
            // The handler runs before loadBinary returns; the library loads on a background task
            // and calls it later.
            handler.onSuccess();
        } catch (IOException | UnsupportedOperationException | SecurityException e) {
            handler.onFailure();
        }
        handler.onFinish();
    }

    private static File findOnPath() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (dir.isEmpty()) {
                continue;
            }
            File candidate = new File(dir, "ffmpeg");
            if (candidate.isFile() && candidate.canExecute()) {
                return candidate.getAbsoluteFile();
            }
        }
        return null;
    }
}
