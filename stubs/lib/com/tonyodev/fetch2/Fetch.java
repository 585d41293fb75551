// Replacement for Fetch2 (tonyodev): downloads each enqueued request over OkHttp into its file on
// a background pool of the configured size, and tells this instance's listeners on the main thread
// (added, queued, started, progress, then completed or error). Each getInstance call gives a new
// instance. Priority, network type, pause, resume and download blocks are not modelled.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Fetch {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor;

    private Fetch(FetchConfiguration configuration) {
        int limit = configuration.downloadConcurrentLimit;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(limit, limit, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Idle threads end, so instances that are done with leave no threads behind.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** func gets the request once it is queued; the error func is never called, since queueing cannot fail here. */
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        Download download = new Download(request);
        new Handler(Looper.getMainLooper()).post(() -> {
            func.call(request);
            for (FetchListener listener : listeners) {
                listener.onAdded(download);
                listener.onQueued(download, false);
            }
        });
        executor.execute(() -> run(download));
        return this;
    }

    private void run(Download download) {
        tell(listener -> listener.onStarted(download, Collections.emptyList(), 1));
        Request request = download.request;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            try (Response response = CLIENT.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    IOException e = new IOException("HTTP " + response.code() + " for " + request.url);
                    tell(listener -> listener.onError(download, Error.REQUEST_NOT_SUCCESSFUL, e));
                    return;
                }
                File file = new File(request.file);
                file.getParentFile().mkdirs();
                ResponseBody body = response.body();
                long total = body.contentLength();
                long start = System.currentTimeMillis();
                // Always writes from the first byte; the library can resume a partial file with a
                // range request.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int progress = total > 0 ? (int) (done * 100 / total) : -1;
                        // Reports on each whole-percent change, where the library reports on a
                        // timed interval.
                        if (progress != download.progress) {
                            download.progress = progress;
                            long bytesPerSecond = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            long eta = total > 0 && bytesPerSecond > 0 ? (total - done) * 1000 / bytesPerSecond : -1;
                            tell(listener -> listener.onProgress(download, eta, bytesPerSecond));
                        }
                    }
                }
            }
            download.progress = 100;
            tell(listener -> listener.onCompleted(download));
        } catch (IOException | RuntimeException e) {
            tell(listener -> listener.onError(download, Error.UNKNOWN, e));
        }
    }

    private void tell(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (FetchListener listener : listeners) {
                event.send(listener);
            }
        });
    }

    private interface Event {
        void send(FetchListener listener);
    }
}
