/*
 * Replacement for PRDownloader's DownloadRequest: start() fetches the URL on a background thread
 * into dirPath/fileName (the folder is made if missing; a failed download leaves no file) and
 * posts start, progress, completion or error to the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /* nothing in this replacement pauses a download, so this listener is never called */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /* nothing in this replacement cancels a download, so this listener is never called */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener onDownloadListener) {
        // Ids here simply count up per call, so the same URL and path started twice get different
        // ids; the library derives the id from URL, folder and file name.
        int id = NEXT_ID.getAndIncrement();
        // Each call starts its own thread, while the library queues requests on a shared executor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(onDownloadListener);
            }
        }, "PRDownloader-" + id).start();
        return id;
    }

    private void download(final OnDownloadListener onDownloadListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null) {
                    onStartOrResumeListener.onStartOrResume();
                }
            }
        });
        File file = new File(dirPath, fileName);
        try {
            URLConnection connection = new URL(url).openConnection();
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code >= 400) {
                    throw new IOException("server answered HTTP " + code);
                }
            }
            long total = -1;
            String length = connection.getHeaderField("Content-Length");
            if (length != null) {
                try {
                    total = Long.parseLong(length.trim());
                } catch (NumberFormatException e) {
                    total = -1;
                }
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create folder " + dirPath);
            }
            long current = 0;
            long lastReport = 0;
            InputStream in = connection.getInputStream();
            try {
                // Writes straight into the final file, so a partial file is visible during the
                // download; the library writes a temporary file and renames it when done.
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            postProgress(current, total);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            postProgress(current, total);
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onDownloadComplete();
                }
            });
        } catch (final IOException e) {
            file.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onError(new Error(String.valueOf(e.getMessage())));
                }
            });
        }
    }

    private void postProgress(final long current, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) {
                    onProgressListener.onProgress(new Progress(current, total));
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
