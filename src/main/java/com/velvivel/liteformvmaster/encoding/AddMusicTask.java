package com.velvivel.liteformvmaster.encoding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.velvivel.liteformvmaster.activities.PreviewActivity;
import com.velvivel.liteformvmaster.permission.AppState;
import com.lymaker.velvivel.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs ffmpeg on a worker thread to mux the video stream, copied as is, with the audio re-encoded
 * to AAC. The audio starts at startTime and the output is cut to duration. After a clean exit it
 * publishes the result and deletes the temp folder.
 */
public class AddMusicTask extends AsyncTask<Void, Void, Boolean> {
    Context context;
    String videoPath, startTime, audioPath, duration, appDir, outputPath;


    /**
     * appDirParam and tempFolder are ignored; appDir is always built from external storage plus
     * the app name.
     */
    public AddMusicTask(Context c, String appDirParam, String tempFolder, String videoPathParam, String startTimeParam, String audioPathParam, String durationParam, String outputPathParam) {
        context = c;
        videoPath = videoPathParam;
        startTime = startTimeParam;
        audioPath = audioPathParam;
        duration = durationParam;
        outputPath = outputPathParam;
        appDir = Environment.getExternalStorageDirectory() + "/" + c.getResources().getString(R.string.app_name);
    }

    public static void destroyProcess(Process p) {
        if (p != null) p.destroy();
    }

    /**
     * A null process counts as finished, so the wait loop ends at once if exec never produced one.
     */
    public static boolean isProcessFinished(Process p) {
        if (p == null) return true;
        try {
            int exitCode = p.exitValue(); // Throws if the process is still running
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    @Override
    public void onPreExecute() {
        Log.e("#DEBUG", "   AddMusic:  Start");
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        Process process = null;
        File file = new File(outputPath);
        // An old file at the output path is removed before ffmpeg runs, so ffmpeg is never asked
        // to overwrite it (the command has no -y).
        if (file.exists()) {
            file.delete();
        }

        String tempstring = "" + startTime;
        String temp = "" + duration;
        String[] command = {
                getFfmpegPath(context),
                "-i",
                videoPath,
                "-ss",
                tempstring,
                "-i",
                audioPath,
                "-c:v",
                "copy",
                "-c:a",
                "aac",
                "-strict",
                "experimental",
                "-t",
                temp,
                outputPath};
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Drains ffmpeg's log, so it never blocks on a full pipe, then waits for its exit
            // status: only a clean exit counts as success.
            InputStream log = process.getInputStream();
            byte[] buffer = new byte[8192];
            while (log.read(buffer) != -1) {

            }
            boolean ok = process.waitFor() == 0;
            destroyProcess(process);
            return ok;
        } catch (IOException | InterruptedException e) {
            Log.e("ERROR_", e.getMessage());
            destroyProcess(process);
            return false;
        }
    }


    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }


    @Override
    public void onPostExecute(Boolean success) {
        Log.e("#DEBUG", "   AddMusic  onPost  :End");
        // A failed mux keeps the temp folder (pictures, song, lyrics and frames) for another try.
        // The context must be a PreviewActivity, or the cast throws.
        if (!success) {
            ((PreviewActivity) context).saveFailed();
            return;
        }
        AppState.current = outputPath;
        AppState.ready = true;
        ((PreviewActivity) context).showSaveFinished(AppState.current);
        File file = new File(appDir + "/" + context.getString(R.string.temp_folder));
        deleteRecursive(file);
        super.onPostExecute(success);
    }

    public String getFfmpegPath(Context context) {
        String metaPath = getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
        return metaPath;
    }

    /**
     * Deletes children first, because a directory can only be removed once it is empty.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory.listFiles())
            deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
