// Stand-in for ThinDownloadManager (not on Maven Central): downloads with HttpURLConnection on background threads.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinDownloadManager {
    private final ExecutorService executor;
    // Listeners are called on the main thread
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int nextId = 1;

    public ThinDownloadManager(int threads) {
        // Daemon threads, so an idle pool keeps no process alive
        executor = Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
    }

    public int add(DownloadRequest request) {
        executor.execute(() -> download(request));
        return nextId++;
    }

    // Stops the threads once the queued downloads are done
    public void release() {
        executor.shutdown();
    }

    private void download(DownloadRequest request) {
        DownloadStatusListenerV1 listener = request.listener;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            connection.setConnectTimeout(request.retryPolicy.timeout);
            connection.setReadTimeout(request.retryPolicy.timeout);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                String message = connection.getResponseMessage();
                handler.post(() -> listener.onDownloadFailed(request, code, message));
                return;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(request.destination.getPath()))) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reported when the percentage changes
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long downloaded = done;
                        handler.post(() -> listener.onProgress(request, total, downloaded, progress));
                    }
                }
            }
            handler.post(() -> listener.onDownloadComplete(request));
        } catch (IOException e) {
            handler.post(() -> listener.onDownloadFailed(request, -1, e.toString()));
        }
    }
}
