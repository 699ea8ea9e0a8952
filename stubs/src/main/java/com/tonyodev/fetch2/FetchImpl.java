/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.FetchImpl), written for this
 * project: fetch2 is not served by any registry. Small and plain: the downloads of an application
 * are kept in memory, shared by its Fetch instances, and saved as one JSON entry of the
 * SharedPreferences "fetch2_downloads" whenever listeners are told of a change; the first instance
 * of a process reads them back, a download that was queued or running then coming back paused.
 * Each download runs on its own worker thread over HttpURLConnection (the configured Downloader)
 * and is written to the request's file path or content Uri. At most the configured number of
 * downloads run at once, higher priority and older ones first. A paused or interrupted download
 * goes on from the bytes it has when the server answers a Range request with 206, otherwise from
 * the start. Listeners and callbacks are called on the main thread.
 * Retries: a download that loses the network waits and goes on when one comes back (retry on
 * network gain); time-outs and broken transfers are retried automatically up to the configured
 * number of attempts, after a pause that grows with each attempt (1 s, 2 s, ... up to 30 s);
 * other errors (HTTP errors, refused connections, file errors) fail at once.
 */
package com.tonyodev.fetch2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

final class FetchImpl implements Fetch {

    /** The downloads and open instances of each application (keyed by application context). */
    private static final Map<Context, Store> STORES = new WeakHashMap<>();

    private static final class Store {
        final Map<Integer, DownloadInfo> downloads = new LinkedHashMap<>();
        final Set<FetchImpl> open = new LinkedHashSet<>();
        final SharedPreferences saved;

        Store(Context context) {
            saved = context.getSharedPreferences("fetch2_downloads", Context.MODE_PRIVATE);
            try {
                JSONArray list = new JSONArray(saved.getString("downloads", "[]"));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    Request request = new Request(o.getString("url"), o.getString("file"));
                    request.setPriority(Priority.valueOf(o.getString("priority")));
                    JSONObject headers = o.getJSONObject("headers");
                    for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        request.addHeader(key, headers.getString(key));
                    }
                    DownloadInfo info = new DownloadInfo(request);
                    Status status = Status.valueOf(o.getString("status"));
                    info.status = status == Status.QUEUED || status == Status.DOWNLOADING ? Status.PAUSED : status;
                    info.error = Error.valueOf(o.getString("error"));
                    info.downloaded = o.getLong("downloaded");
                    info.total = o.getLong("total");
                    info.created = o.getLong("created");
                    downloads.put(request.getId(), info);
                }
            } catch (JSONException | IllegalArgumentException e) {
                downloads.clear(); // unreadable: start with none
            }
        }

        /** Called with the store locked. */
        void save() {
            JSONArray list = new JSONArray();
            try {
                for (DownloadInfo info : downloads.values()) {
                    list.put(new JSONObject().put("url", info.getUrl()).put("file", info.getFile())
                            .put("priority", info.request.getPriority().name())
                            .put("headers", new JSONObject(info.request.getHeaders()))
                            .put("status", info.status.name()).put("error", info.error.name())
                            .put("downloaded", info.downloaded).put("total", info.total).put("created", info.created));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e); // not reached: every name is set, every number a long
            }
            saved.edit().putString("downloads", list.toString()).apply();
        }
    }

    private enum Stop { PAUSE, DELETE, REMOVE, CLOSE }

    private interface Event {
        void send(FetchListener listener);
    }

    private final FetchConfiguration config;
    private final Context context;
    private final Store store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    /** Guarded by store. */
    private boolean closed;
    /** Guarded by store: queued downloads are started (autoStart, or since the first enqueue/resume/retry). */
    private boolean processing;
    private ConnectivityManager.NetworkCallback networkCallback;

    FetchImpl(FetchConfiguration config) {
        this.config = config;
        this.context = config.appContext;
        synchronized (STORES) {
            Store existing = STORES.get(context);
            if (existing == null) {
                existing = new Store(context);
                STORES.put(context, existing);
            }
            store = existing;
        }
        synchronized (store) {
            store.open.add(this);
            processing = config.autoStart;
        }
        registerNetworkCallback();
        schedule();
    }

    @Override
    public boolean isClosed() {
        synchronized (store) {
            return closed;
        }
    }

    private void checkOpen() {
        if (closed) {
            // fetch2 throws its FetchException for a call on a closed instance; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("This fetch instance has been closed. Create a new instance.");
        }
    }

    @Override
    public Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        if (!isHttpUrl(request.getUrl())) {
            if (func2 != null) mainHandler.post(() -> func2.call(Error.ENQUEUE_NOT_SUCCESSFUL));
            return this;
        }
        DownloadInfo added = null;
        synchronized (store) {
            checkOpen();
            DownloadInfo existing = store.downloads.get(request.getId());
            // the same url and file while it is queued or running: nothing new to add
            if (existing == null || (existing.status != Status.QUEUED && existing.status != Status.DOWNLOADING)) {
                DownloadInfo info = new DownloadInfo(request);
                info.status = Status.QUEUED;
                // a worker still stopping on the old entry keeps the new one waiting until it has left the file
                if (existing != null) info.job = existing.job;
                store.downloads.put(request.getId(), info);
                added = info.copy();
            }
            processing = true;
        }
        if (added != null) {
            final DownloadInfo download = added;
            post(listener -> listener.onAdded(download));
            post(listener -> listener.onQueued(download, false));
        }
        if (func != null) mainHandler.post(() -> func.call(request));
        schedule();
        return this;
    }

    private static boolean isHttpUrl(String url) {
        try {
            String protocol = new URL(url).getProtocol();
            return protocol.equals("http") || protocol.equals("https");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public Fetch pause(int id) {
        return pause(id, false);
    }

    @Override
    public Fetch pauseAll() {
        return pause(0, true);
    }

    private Fetch pause(int id, boolean all) {
        List<DownloadInfo> paused = new ArrayList<>();
        synchronized (store) {
            checkOpen();
            for (DownloadInfo info : store.downloads.values()) {
                if ((all || info.getId() == id) && (info.status == Status.QUEUED || info.status == Status.DOWNLOADING)) {
                    info.status = Status.PAUSED;
                    info.waitingNetwork = false;
                    info.retryAt = 0L;
                    if (info.job != null) info.job.stop(Stop.PAUSE);
                    paused.add(info.copy());
                }
            }
        }
        for (DownloadInfo download : paused) post(listener -> listener.onPaused(download));
        return this;
    }

    @Override
    public Fetch resume(int id) {
        return resume(id, false);
    }

    @Override
    public Fetch resumeAll() {
        return resume(0, true);
    }

    private Fetch resume(int id, boolean all) {
        List<DownloadInfo> resumed = new ArrayList<>();
        synchronized (store) {
            checkOpen();
            for (DownloadInfo info : store.downloads.values()) {
                if ((all || info.getId() == id) && info.status == Status.PAUSED) {
                    info.status = Status.QUEUED;
                    resumed.add(info.copy());
                }
            }
            if (!resumed.isEmpty()) processing = true;
        }
        for (DownloadInfo download : resumed) post(listener -> listener.onResumed(download));
        schedule();
        return this;
    }

    @Override
    public Fetch retry(int id) {
        DownloadInfo queued = null;
        synchronized (store) {
            checkOpen();
            DownloadInfo info = store.downloads.get(id);
            if (info != null && (info.status == Status.FAILED || info.status == Status.CANCELLED)) {
                info.status = Status.QUEUED;
                info.error = Error.NONE;
                info.autoRetryAttempts = 0;
                info.retryAt = 0L;
                processing = true;
                queued = info.copy();
            }
        }
        if (queued != null) {
            final DownloadInfo download = queued;
            post(listener -> listener.onQueued(download, false));
            schedule();
        }
        return this;
    }

    @Override
    public Fetch delete(int id) {
        return forget(id, Stop.DELETE);
    }

    @Override
    public Fetch remove(int id) {
        return forget(id, Stop.REMOVE);
    }

    private Fetch forget(int id, Stop how) {
        DownloadInfo gone;
        boolean deleteNow = false;
        synchronized (store) {
            checkOpen();
            DownloadInfo info = store.downloads.remove(id);
            if (info == null) return this;
            if (info.job != null) {
                // the worker deletes the file itself once it has closed it
                info.job.stop(how);
            } else {
                deleteNow = how == Stop.DELETE;
            }
            info.status = how == Stop.DELETE ? Status.DELETED : Status.REMOVED;
            gone = info.copy();
        }
        if (deleteNow) deleteFile(gone.getFile());
        if (how == Stop.DELETE) {
            post(listener -> listener.onDeleted(gone));
        } else {
            post(listener -> listener.onRemoved(gone));
        }
        return this;
    }

    @Override
    public Fetch getDownload(int id, final Func2<Download> func2) {
        final DownloadInfo download;
        synchronized (store) {
            checkOpen();
            DownloadInfo info = store.downloads.get(id);
            download = info == null ? null : info.copy();
        }
        mainHandler.post(() -> func2.call(download));
        return this;
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        synchronized (store) {
            checkOpen();
        }
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public void close() {
        ConnectivityManager.NetworkCallback callback;
        synchronized (store) {
            if (closed) return;
            closed = true;
            store.open.remove(this);
            // downloads cut off here wait as QUEUED for the next instance
            for (DownloadInfo info : store.downloads.values()) {
                if (info.job != null && info.job.owner == this && info.job.stop == null) {
                    info.job.stop(Stop.CLOSE);
                    info.status = Status.QUEUED;
                }
            }
            callback = networkCallback;
            networkCallback = null;
        }
        listeners.clear();
        if (callback != null) {
            try {
                connectivity().unregisterNetworkCallback(callback);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
    }

    /** Saves the downloads, then calls every listener registered when the event reaches the main thread. */
    private void post(final Event event) {
        synchronized (store) {
            store.save();
        }
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) event.send(listener);
        });
    }

    /** Starts queued downloads while there is room under the concurrent limit and a suitable network. */
    private void schedule() {
        List<Job> toStart = new ArrayList<>();
        List<DownloadInfo> waiting = new ArrayList<>();
        long now = System.currentTimeMillis();
        long nextRetry = Long.MAX_VALUE;
        synchronized (store) {
            if (closed || !processing) return;
            int running = 0;
            List<DownloadInfo> queued = new ArrayList<>();
            for (DownloadInfo info : store.downloads.values()) {
                if (info.job != null) {
                    running++;
                } else if (info.status == Status.QUEUED) {
                    queued.add(info);
                }
            }
            Collections.sort(queued, (a, b) -> a.request.getPriority() != b.request.getPriority()
                    ? b.request.getPriority().compareTo(a.request.getPriority())
                    : Long.compare(a.created, b.created));
            boolean networkOk = queued.isEmpty() || networkAllowed();
            for (DownloadInfo info : queued) {
                if (running >= config.concurrentLimit) break;
                if (info.retryAt > now) {
                    nextRetry = Math.min(nextRetry, info.retryAt);
                    continue;
                }
                if (!networkOk) {
                    if (!info.waitingNetwork) {
                        info.waitingNetwork = true;
                        waiting.add(info.copy());
                    }
                    continue;
                }
                info.waitingNetwork = false;
                info.retryAt = 0L;
                info.status = Status.DOWNLOADING;
                info.job = new Job(info);
                toStart.add(info.job);
                running++;
            }
        }
        for (DownloadInfo download : waiting) post(listener -> listener.onWaitingNetwork(download));
        for (Job job : toStart) {
            Thread thread = new Thread(job, "fetch-download-" + job.info.getId());
            thread.setDaemon(true);
            thread.start();
        }
        if (nextRetry != Long.MAX_VALUE) mainHandler.postDelayed(this::schedule, nextRetry - now);
    }

    private void scheduleOpenInstances() {
        List<FetchImpl> open;
        synchronized (store) {
            open = new ArrayList<>(store.open);
        }
        for (FetchImpl fetch : open) fetch.schedule();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Whether the global network type lets downloads run on the current network. */
    private boolean networkAllowed() {
        try {
            ConnectivityManager manager = connectivity();
            NetworkInfo active = manager.getActiveNetworkInfo();
            if (active == null || !active.isConnected()) return false;
            switch (config.globalNetworkType) {
                case WIFI_ONLY:
                    return active.getType() == ConnectivityManager.TYPE_WIFI;
                case UNMETERED:
                    return !manager.isActiveNetworkMetered();
                default:
                    return true;
            }
        } catch (RuntimeException e) {
            // no ACCESS_NETWORK_STATE or no connectivity service: let the connection attempt decide
            return true;
        }
    }

    private void registerNetworkCallback() {
        try {
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    mainHandler.post(FetchImpl.this::onNetworkChanged);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    mainHandler.post(FetchImpl.this::onNetworkChanged);
                }
            };
            connectivity().registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
            synchronized (store) {
                networkCallback = callback;
            }
        } catch (RuntimeException e) {
            // no ACCESS_NETWORK_STATE: waiting downloads then start on the next enqueue, resume or retry
        }
    }

    private void onNetworkChanged() {
        List<DownloadInfo> requeued = new ArrayList<>();
        synchronized (store) {
            if (closed) return;
            if (config.retryOnNetworkGain && networkAllowed()) {
                for (DownloadInfo info : store.downloads.values()) {
                    if (info.status == Status.FAILED && info.error == Error.NO_NETWORK_CONNECTION) {
                        info.status = Status.QUEUED;
                        info.error = Error.NONE;
                        processing = true;
                        requeued.add(info.copy());
                    }
                }
            }
        }
        for (DownloadInfo download : requeued) post(listener -> listener.onQueued(download, false));
        schedule();
    }

    private static boolean isFileUri(Uri uri) {
        return "file".equals(uri.getScheme());
    }

    private long existingLength(String file) {
        try {
            if (DownloadInfo.isUriPath(file)) {
                Uri uri = Uri.parse(file);
                if (isFileUri(uri)) return lengthOf(new File(uri.getPath()));
                try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
                    return descriptor == null ? -1L : descriptor.getStatSize();
                }
            }
            return lengthOf(new File(file));
        } catch (Exception e) {
            return -1L;
        }
    }

    private static long lengthOf(File file) {
        return file.exists() ? file.length() : -1L;
    }

    private OutputStream openOutput(String file, boolean append) throws IOException {
        if (DownloadInfo.isUriPath(file)) {
            Uri uri = Uri.parse(file);
            if (isFileUri(uri)) return openFile(new File(uri.getPath()), append);
            OutputStream out;
            try {
                out = context.getContentResolver().openOutputStream(uri, append ? "wa" : "wt");
            } catch (IllegalArgumentException | FileNotFoundException e) {
                if (append) throw e;
                // providers without the truncate mode
                out = context.getContentResolver().openOutputStream(uri, "w");
            }
            if (out == null) throw new FileNotFoundException("No output stream for " + uri);
            return out;
        }
        return openFile(new File(file), append);
    }

    private static OutputStream openFile(File file, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return new FileOutputStream(file, append);
    }

    private void deleteFile(String file) {
        try {
            if (DownloadInfo.isUriPath(file)) {
                Uri uri = Uri.parse(file);
                if (isFileUri(uri)) {
                    new File(uri.getPath()).delete();
                } else if (DocumentsContract.isDocumentUri(context, uri)) {
                    DocumentsContract.deleteDocument(context.getContentResolver(), uri);
                } else {
                    context.getContentResolver().delete(uri, null, null);
                }
            } else {
                new File(file).delete();
            }
        } catch (Exception e) {
            // already gone, or not ours to delete
        }
    }

    /** A failure with the Error it is reported as. */
    private static final class Failure extends Exception {
        final Error error;

        Failure(Error error, Throwable cause) {
            super(error.name(), cause);
            this.error = error;
        }
    }

    private static Error fileError(Throwable e, Error otherwise) {
        String message = String.valueOf(e.getMessage());
        if (message.contains("ENOSPC") || message.contains("No space")) return Error.NO_STORAGE_SPACE;
        if (e instanceof SecurityException || message.contains("EACCES") || message.contains("EPERM")
                || message.contains("Permission denied")) {
            return Error.WRITE_PERMISSION_DENIED;
        }
        return otherwise;
    }

    private Error networkError(Throwable e) {
        if (e instanceof MalformedURLException) return Error.REQUEST_NOT_SUCCESSFUL;
        if (!networkAllowed()) return Error.NO_NETWORK_CONNECTION;
        if (e instanceof UnknownHostException) return Error.UNKNOWN_HOST;
        if (e instanceof SocketTimeoutException) return Error.CONNECTION_TIMED_OUT;
        if (e instanceof ConnectException) return Error.REQUEST_NOT_SUCCESSFUL;
        if (e instanceof IOException) return Error.UNKNOWN_IO_ERROR;
        return Error.UNKNOWN;
    }

    private static long contentLength(HttpURLConnection connection) {
        try {
            return Long.parseLong(connection.getHeaderField("Content-Length").trim());
        } catch (RuntimeException e) {
            return -1L;
        }
    }

    private static boolean retriedAutomatically(Error error) {
        return error == Error.CONNECTION_TIMED_OUT || error == Error.UNKNOWN_IO_ERROR;
    }

    /** The one block of a download read over a single connection. */
    private static final class Block implements DownloadBlock {
        private final Download download;

        Block(Download download) {
            this.download = download;
        }

        @Override
        public int getDownloadId() {
            return download.getId();
        }

        @Override
        public long getStartByte() {
            return 0L;
        }

        @Override
        public long getEndByte() {
            return download.getTotal();
        }

        @Override
        public long getDownloadedBytes() {
            return download.getDownloaded();
        }
    }

    /** The worker of one download run. */
    final class Job implements Runnable {
        final DownloadInfo info;
        final FetchImpl owner = FetchImpl.this;
        volatile Stop stop;
        private volatile HttpURLConnection connection;

        Job(DownloadInfo info) {
            this.info = info;
        }

        /** Called with the store locked. */
        void stop(Stop reason) {
            stop = reason;
            final HttpURLConnection open = connection;
            if (open != null) {
                // on its own thread: a connection may hold its lock until the server answers
                Thread disconnect = new Thread(() -> {
                    try {
                        open.disconnect();
                    } catch (RuntimeException ignored) {
                        // the worker notices stop anyway
                    }
                }, "fetch-disconnect");
                disconnect.setDaemon(true);
                disconnect.start();
            }
        }

        @Override
        public void run() {
            boolean completed = false;
            Error error = null;
            Throwable failure = null;
            OutputStream out = null;
            HttpURLConnection conn = null;
            try {
                String url;
                String file;
                Map<String, String> headers;
                long start;
                long knownTotal;
                synchronized (store) {
                    url = info.getUrl();
                    file = info.getFile();
                    headers = new LinkedHashMap<>(info.request.getHeaders());
                    start = info.downloaded;
                    knownTotal = info.total;
                }
                // go on from the bytes already written only if the file still holds exactly them
                if (start > 0L && existingLength(file) != start) start = 0L;
                if (start > 0L && knownTotal > 0L && start >= knownTotal) {
                    completed = true;
                    return;
                }
                try {
                    out = openOutput(file, start > 0L);
                } catch (IOException | RuntimeException e) {
                    if (start == 0L) throw new Failure(fileError(e, Error.FILE_NOT_CREATED), e);
                    start = 0L;
                    try {
                        out = openOutput(file, false);
                    } catch (IOException | RuntimeException e2) {
                        throw new Failure(fileError(e2, Error.FILE_NOT_CREATED), e2);
                    }
                }
                if (stop != null) return;
                // This stub's Downloader takes the URL, headers and start byte and returns an open
                // HttpURLConnection; fetch2's Downloader.execute instead takes a ServerRequest and
                // an InterruptMonitor and returns a Response.
                conn = config.httpDownloader.execute(url, headers, start);
                connection = conn;
                if (stop != null) return;
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) throw new Failure(Error.HTTP_NOT_FOUND, null);
                if (code < 200 || code > 299) {
                    throw new Failure(Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + code + " for " + url));
                }
                if (start > 0L && code != HttpURLConnection.HTTP_PARTIAL) {
                    // the server sends the whole file again: start over
                    out.close();
                    start = 0L;
                    try {
                        out = openOutput(file, false);
                    } catch (IOException | RuntimeException e) {
                        throw new Failure(fileError(e, Error.FILE_NOT_CREATED), e);
                    }
                }
                long length = contentLength(conn);
                long total = length < 0L ? -1L : start + length;
                final DownloadInfo started;
                synchronized (store) {
                    if (stop != null) return;
                    info.downloaded = start;
                    info.total = total;
                    started = info.copy();
                }
                post(listener -> listener.onStarted(started, Collections.singletonList(new Block(started)), 1));
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                long downloaded = start;
                long intervalNanos = config.progressReportingIntervalMillis * 1_000_000L;
                long lastTime = System.nanoTime();
                long lastBytes = start;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        throw new Failure(fileError(e, Error.UNKNOWN_IO_ERROR), e);
                    }
                    downloaded += read;
                    long now = System.nanoTime();
                    DownloadInfo progress = null;
                    long speed = 0L;
                    long eta = -1L;
                    synchronized (store) {
                        // the bytes are in the file, so they count even when stopping
                        info.downloaded = downloaded;
                        if (stop != null) return;
                        if (now - lastTime >= intervalNanos) {
                            speed = (downloaded - lastBytes) * 1_000_000_000L / Math.max(1L, now - lastTime);
                            eta = total > 0L && speed > 0L ? (total - downloaded) * 1000L / speed : -1L;
                            progress = info.copy();
                            lastTime = now;
                            lastBytes = downloaded;
                        }
                    }
                    if (progress != null) {
                        final DownloadInfo download = progress;
                        final long etaMillis = eta;
                        final long bytesPerSecond = speed;
                        post(listener -> listener.onProgress(download, etaMillis, bytesPerSecond));
                    }
                }
                if (total > 0L && downloaded < total) {
                    throw new EOFException("Connection closed after " + downloaded + " of " + total + " bytes");
                }
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    throw new Failure(fileError(e, Error.UNKNOWN_IO_ERROR), e);
                }
                completed = true;
            } catch (Failure e) {
                error = e.error;
                failure = e.getCause() != null ? e.getCause() : e;
            } catch (IOException | RuntimeException e) {
                error = networkError(e);
                failure = e;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // reported through the read or write that failed
                    }
                }
                if (conn != null) conn.disconnect();
                finish(completed, error, failure);
            }
        }

        private void finish(boolean completed, Error error, final Throwable failure) {
            Event event = null;
            Stop reason;
            synchronized (store) {
                reason = stop;
                info.job = null;
                DownloadInfo current = store.downloads.get(info.getId());
                if (current != null && current.job == this) current.job = null;
                store.save(); // the bytes written up to a pause or close
                if (reason == null) {
                    final DownloadInfo download;
                    if (completed) {
                        info.status = Status.COMPLETED;
                        info.error = Error.NONE;
                        info.total = info.downloaded;
                        info.autoRetryAttempts = 0;
                        download = info.copy();
                        event = listener -> listener.onCompleted(download);
                    } else if (error == Error.NO_NETWORK_CONNECTION && config.retryOnNetworkGain) {
                        // waits for a network (schedule reports onWaitingNetwork)
                        info.status = Status.QUEUED;
                        info.retryAt = System.currentTimeMillis() + 1000L;
                    } else if (retriedAutomatically(error) && info.autoRetryAttempts < config.autoRetryMaxAttempts) {
                        info.autoRetryAttempts++;
                        info.status = Status.QUEUED;
                        info.retryAt = System.currentTimeMillis() + Math.min(30_000L, 1000L * info.autoRetryAttempts);
                        download = info.copy();
                        event = listener -> listener.onQueued(download, false);
                    } else {
                        final Error reported = error == null ? Error.UNKNOWN : error;
                        info.status = Status.FAILED;
                        info.error = reported;
                        download = info.copy();
                        event = listener -> listener.onError(download, reported, failure);
                    }
                }
            }
            if (reason == Stop.DELETE) deleteFile(info.getFile());
            if (event != null) post(event);
            scheduleOpenInstances();
        }
    }
}
