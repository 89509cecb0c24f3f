/*
 * A download gets its own new thread named after the file, with no queue, priority or cancelling.
 * A failed HTTP status, or any exception during the transfer, reaches onError as an ANError. A
 * partly written file is left where it is.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Replacement for Fast Android Networking's download request (ANRequest), written for this app:
 * {@code startDownload} runs the download on a worker thread, which writes the body to
 * dirPath/fileName through the client given to {@link AndroidNetworking#initialize}. Progress
 * (bytes so far, total; total is -1 when unknown), then completion or the error, reach the
 * listeners on the main thread.
 */
public class ANRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ANRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e instanceof ANError ? (ANError) e : new ANError(e));
                        }
                    });
                }
            }
        }, "download " + fileName);
        worker.start();
    }

    private void download() throws IOException, ANError {
        Request request = new Request.Builder().url(url).build();
        try (Response response = AndroidNetworking.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ANError("HTTP " + response.code() + " " + response.message() + " for " + url);
            }
            ResponseBody body = response.body();
            final long total = body.contentLength();
            File dir = new File(dirPath);
            dir.mkdirs();
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long soFar = done;
                    final DownloadProgressListener progress = progressListener;
                    if (progress != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.onProgress(soFar, total);
                            }
                        });
                    }
                }
            }
        }
    }

    /** The builder AndroidNetworking.download returns. */
    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public ANRequest build() {
            return new ANRequest(url, dirPath, fileName);
        }
    }
}
