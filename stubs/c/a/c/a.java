package c.a.c;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import c.a.g.d_2;
import c.a.g.e_2;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Replacement for Fast Android Networking's download request (ANRequest), written for this app:
 * {@code a(e_2)} sets the progress listener; {@code a(d_2)} starts the download on a worker thread,
 * which writes the body to dirPath/fileName through the client given to {@link c.a.a}. Progress
 * (bytes so far, total; total is -1 when unknown), then completion or the error, reach the
 * listeners on the main thread.
 */
public class a {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private e_2 progressListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    a(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** setDownloadProgressListener. */
    public a a(e_2 listener) {
        this.progressListener = listener;
        return this;
    }

    /** startDownload. */
    public void a(final d_2 listener) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a();
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(e instanceof c.a.e.a ? (c.a.e.a) e : new c.a.e.a(e));
                        }
                    });
                }
            }
        }, "download " + fileName);
        worker.start();
    }

    private void download() throws IOException, c.a.e.a {
        Request request = new Request.Builder().url(url).build();
        try (Response response = c.a.a.a().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new c.a.e.a("HTTP " + response.code() + " " + response.message() + " for " + url);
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
                    final e_2 progress = progressListener;
                    if (progress != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.a(soFar, total);
                            }
                        });
                    }
                }
            }
        }
    }

    /** The builder AndroidNetworking.download returns (DownloadBuilder); {@code a()} is build(). */
    public static class b {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public b(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public a a() {
            return new a(url, dirPath, fileName);
        }
    }
}
