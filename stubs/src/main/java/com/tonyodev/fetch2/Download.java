/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.Download), written for this
 * project: fetch2 is not served by any registry. A read-only snapshot of one download, as handed
 * to listeners and getDownload callbacks.
 */
package com.tonyodev.fetch2;

import android.net.Uri;

/**
 * Fewer getters than fetch2's Download, which also has getPriority and getHeaders.
 */
public interface Download {
    int getId();

    String getUrl();

    /** The file path, or the content:// Uri string, the request named. */
    String getFile();

    Uri getFileUri();

    /** Bytes written so far. */
    long getDownloaded();

    /** Size of the whole file, or -1 while unknown. */
    long getTotal();

    /** 0..100, or -1 while the total is unknown. */
    int getProgress();

    Status getStatus();

    Error getError();
}
