// Replacement for PRDownloader: downloads a URL over OkHttp into dirPath/fileName on a background
// thread, and calls the progress and download listeners on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PRDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger IDS = new AtomicInteger();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, new File(dirPath, fileName));
    }

    public static class DownloadRequestBuilder {
        private final String url;
        private final File file;

        DownloadRequestBuilder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, file);
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final File file;
        private OnProgressListener onProgressListener;

        DownloadRequest(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            onProgressListener = listener;
            return this;
        }

        /** Returns the download id. */
        public int start(OnDownloadListener listener) {
            EXECUTOR.execute(() -> {
                try (Response response = CLIENT.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        post(() -> listener.onError(new Error()));
                        return;
                    }
                    file.getParentFile().mkdirs();
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    // Bytes go straight into the final file, so a failed download leaves a partial
                    // file under that name; PRDownloader writes a temporary file and renames it
                    // when done.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (onProgressListener != null) {
                                Progress progress = new Progress(done, total);
                                post(() -> onProgressListener.onProgress(progress));
                            }
                        }
                    }
                    post(listener::onDownloadComplete);
                } catch (IOException | RuntimeException e) {
                    post(() -> listener.onError(new Error()));
                }
            });
            // Ids here count up from 1 with each start call; PRDownloader derives the id from url,
            // folder and file name, so the same download gets the same id there.
            return IDS.incrementAndGet();
        }
    }
}
