/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.Fetch), written for this
 * project: fetch2 is not served by any registry. A download manager: it downloads over
 * HttpURLConnection on worker threads (see FetchImpl) and reports to its listeners and callbacks on
 * the main thread. As in fetch2, Java reaches the default instance through the field Fetch.Impl,
 * e.g. Fetch.Impl.setDefaultInstanceConfiguration(config) and Fetch.Impl.getDefaultInstance().
 * Calling a closed instance throws IllegalStateException.
 */
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;

/**
 * Declares only part of fetch2's Fetch, which also has methods such as cancel, removeAll and
 * getDownloads.
 */
public interface Fetch {

    /** Holder of the default instance (fetch2's companion object Fetch.Impl). */
    Impl Impl = new Impl();

    boolean isClosed();

    /**
     * Adds a download for the request and queues it. func gets the request once it is queued,
     * func2 the error when it can't be.
     */
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    /** Pauses a queued or running download. */
    Fetch pause(int id);

    /** Queues a paused download again; it goes on from the bytes it has where the server allows. */
    Fetch resume(int id);

    /** Queues a failed or cancelled download again. */
    Fetch retry(int id);

    /** Stops the download, forgets it and deletes its file. */
    Fetch delete(int id);

    /** Stops the download and forgets it; its file stays. */
    Fetch remove(int id);

    Fetch pauseAll();

    Fetch resumeAll();

    /** func2 gets a snapshot of the download, or null when no download has the id. */
    Fetch getDownload(int id, Func2<Download> func2);

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    /** Stops this instance's workers (their downloads wait as QUEUED) and drops its listeners. */
    void close();

    final class Impl {
        private FetchConfiguration defaultConfiguration;
        private FetchConfiguration defaultInstanceConfiguration;
        private Fetch defaultInstance;

        Impl() {
        }

        public synchronized void setDefaultInstanceConfiguration(FetchConfiguration fetchConfiguration) {
            this.defaultConfiguration = fetchConfiguration;
        }

        /**
         * The default instance; a new one is made from the default configuration when there is none,
         * it was closed, or another configuration was set since (the old instance is then closed).
         */
        public synchronized Fetch getDefaultInstance() {
            if (defaultConfiguration == null) {
                // fetch2 throws its FetchException here; this stub throws IllegalStateException.
                throw new IllegalStateException("Global Fetch Configuration not set");
            }
            if (defaultInstance != null && defaultInstanceConfiguration != defaultConfiguration) {
                defaultInstance.close();
            }
            if (defaultInstance == null || defaultInstance.isClosed()) {
                defaultInstance = new FetchImpl(defaultConfiguration);
                defaultInstanceConfiguration = defaultConfiguration;
            }
            return defaultInstance;
        }
    }
}
