// Stand-in for com.thin.downloadmanager.ThinDownloadManager (not served here): HTTP(S) downloads with
// HttpURLConnection on a thread pool, highest priority first; status callbacks on the main looper.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;

    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadRequest> current = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor executor;

    public ThinDownloadManager() {
        this(3);
    }

    public ThinDownloadManager(int threadPoolSize) {
        int n = Math.max(1, threadPoolSize);
        executor = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public int add(DownloadRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        int id = SEQUENCE.incrementAndGet();
        request.setDownloadId(id);
        current.put(id, request);
        executor.execute(new Task(request, id));
        return id;
    }

    /** Returns 1 if the request was found and cancelled, else 0. */
    public int cancel(int downloadId) {
        DownloadRequest request = current.remove(downloadId);
        if (request == null) {
            return 0;
        }
        request.cancel();
        return 1;
    }

    public void cancelAll() {
        for (DownloadRequest request : current.values()) {
            request.cancel();
        }
        current.clear();
    }

    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    private final class Task implements Runnable, Comparable<Task> {
        final DownloadRequest request;
        final int sequence;

        Task(DownloadRequest request, int sequence) {
            this.request = request;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.getPriority().ordinal() - request.getPriority().ordinal();
            return byPriority != 0 ? byPriority : sequence - other.sequence;
        }

        @Override
        public void run() {
            if (request.isCancelled()) {
                return;
            }
            File dest = request.getDestinationURI() == null ? null : new File(request.getDestinationURI().getPath());
            HttpURLConnection conn = null;
            try {
                if (dest == null) {
                    throw new IOException("No destination");
                }
                conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                // HttpURLConnection does not follow a redirect that switches between http and
                // https, so such a response ends as ERROR_UNHANDLED_HTTP_CODE; ThinDownloadManager
                // follows redirects itself, up to a limit.
                conn.setInstanceFollowRedirects(true);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    failed(ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response:" + code + " message:" + conn.getResponseMessage());
                    return;
                }
                long total = conn.getContentLength();
                if (dest.getParentFile() != null) {
                    dest.getParentFile().mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out;
                try {
                    out = new FileOutputStream(dest);
                } catch (IOException e) {
                    in.close();
                    failed(ERROR_FILE_ERROR, "Error in creating destination file: " + e.getMessage());
                    return;
                }
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastProgress = -1;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        if (request.isCancelled()) {
                            out.close();
                            dest.delete();
                            failed(ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                            return;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            progress(total, done, progress);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                current.remove(request.getDownloadId());
                final DownloadStatusListenerV1 listener = request.getStatusListener();
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete(request);
                        }
                    });
                }
            } catch (IOException e) {
                if (dest != null) {
                    dest.delete();
                }
                failed(ERROR_HTTP_DATA_ERROR, String.valueOf(e.getMessage()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void progress(final long total, final long done, final int progress) {
            final DownloadStatusListenerV1 listener = request.getStatusListener();
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(request, total, done, progress);
                    }
                });
            }
        }

        private void failed(final int code, final String message) {
            current.remove(request.getDownloadId());
            final DownloadStatusListenerV1 listener = request.getStatusListener();
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(request, code, message);
                    }
                });
            }
        }
    }
}
