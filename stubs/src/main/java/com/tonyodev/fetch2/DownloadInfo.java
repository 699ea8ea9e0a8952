/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.database.DownloadInfo, here
 * package-private in com.tonyodev.fetch2), written for this project: fetch2 is not served by any
 * registry. The mutable state of one download, kept by FetchImpl (saved in SharedPreferences); the
 * listeners get copies.
 */
package com.tonyodev.fetch2;

import android.net.Uri;

import java.io.File;

final class DownloadInfo implements Download {
    Request request;
    Status status = Status.NONE;
    Error error = Error.NONE;
    long downloaded;
    long total = -1L;
    long created;
    int autoRetryAttempts;
    /** When an automatic retry may start (System.currentTimeMillis), 0 for at once. */
    long retryAt;
    /** onWaitingNetwork was already sent for the current wait. */
    boolean waitingNetwork;
    /** The worker running this download, or null. Not copied. */
    FetchImpl.Job job;

    DownloadInfo(Request request) {
        this.request = request;
        this.created = System.currentTimeMillis();
    }

    DownloadInfo copy() {
        DownloadInfo copy = new DownloadInfo(request);
        copy.status = status;
        copy.error = error;
        copy.downloaded = downloaded;
        copy.total = total;
        copy.created = created;
        copy.autoRetryAttempts = autoRetryAttempts;
        return copy;
    }

    @Override
    public int getId() {
        return request.getId();
    }

    @Override
    public String getUrl() {
        return request.getUrl();
    }

    @Override
    public String getFile() {
        return request.getFile();
    }

    @Override
    public Uri getFileUri() {
        return isUriPath(getFile()) ? Uri.parse(getFile()) : Uri.fromFile(new File(getFile()));
    }

    static boolean isUriPath(String path) {
        return path.startsWith("content://") || path.startsWith("file://");
    }

    @Override
    public long getDownloaded() {
        return downloaded;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public int getProgress() {
        if (total < 1L) return -1;
        if (downloaded < 1L) return 0;
        if (downloaded >= total) return 100;
        return (int) (downloaded * 100L / total);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Download(id=" + getId() + ", url=" + getUrl() + ", file=" + getFile() + ", status=" + status
                + ", error=" + error + ", downloaded=" + downloaded + ", total=" + total + ")";
    }
}
