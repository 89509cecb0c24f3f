package com.velvivel.liteformvmaster.encoding;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.velvivel.liteformvmaster.activities.PreviewActivity;
import com.lymaker.velvivel.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes the numbered frames temp/anim1.jpg, anim2.jpg and so on into Video/temp.mp4 with ffmpeg,
 * then hands the path to PreviewActivity.exportVideo.
 */
public class CreateVideoTask extends AsyncTask<Void, Void, Boolean> {
    Context context;
    String appDir, outputPath;
    String frameRate;

    public CreateVideoTask(Context c, String frameRateParam) {
        context = c;
        frameRate = frameRateParam;
        appDir = Environment.getExternalStorageDirectory() + "/" + c.getResources().getString(R.string.app_name);
    }

    public static void destroyProcess(Process p) {
        if (p != null) p.destroy();
    }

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
        Log.e("Create", "Start");
        super.onPreExecute();
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        Process process = null;
        File videoDir = new File(appDir + "/Video").getAbsoluteFile();
        // mkdir creates only the last folder, so appDir itself must already exist.
        if (!videoDir.exists()) videoDir.mkdir();
        outputPath = videoDir + File.separator + "temp.mp4";

        // "-r" placed before "-i" sets the input frame rate, so with 30 and 90 frames the video
        // lasts 3 seconds. "-y" overwrites the previous temp.mp4, and yuv420p is used for player
        // compatibility; it needs an even width and height, so an odd one loses its last pixel.
        String[] command = {
                getFfmpegPath(context),
                "-y",
                "-r",
                frameRate,
                "-i",
                appDir + "/" + context.getString(R.string.temp_folder) + "/temp/anim%d.jpg",
                "-vcodec",
                "libx264",
                "-vf",
                "crop=trunc(iw/2)*2:trunc(ih/2)*2",
                "-pix_fmt",
                "yuv420p",
                "-preset",
                "ultrafast",
                outputPath};
        Log.e("#DEBUG", "   CreateVideo:  doInBg:  " + appDir + "/" + context.getString(R.string.temp_folder) + "/temp/anim%d.jpg");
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
            Log.e("ERROR_", e.toString());
            destroyProcess(process);
            return false;
        }
    }


    public File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    @Override
    public void onPostExecute(Boolean success) {
        Log.e("#DEBUG", "  CreateVideo:   onPost:  End");
        if (success) {
            ((PreviewActivity) context).exportVideo(outputPath);
        } else {
            ((PreviewActivity) context).saveFailed();
        }
        super.onPostExecute(success);
    }

    public String getFfmpegPath(Context context) {
        String metaPath = getFilesDirectory(context).getAbsolutePath() + File.separator + "ffmpeg";
        return metaPath;
    }
}
