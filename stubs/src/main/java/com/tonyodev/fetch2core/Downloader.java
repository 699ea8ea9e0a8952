/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2core.Downloader), written for
 * this project: fetch2 is not served by any registry. The HTTP client a Fetch instance uses to open
 * a download's response (see com.tonyodev.fetch2.HttpUrlConnectionDownloader).
 */
package com.tonyodev.fetch2core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Unlike fetch2's Downloader, execute takes url, headers and offset and returns the raw
 * connection.
 */
public interface Downloader {

    /** How the file is fetched: one connection (SEQUENTIAL) or several ranges (PARALLEL). */
    enum FileDownloaderType {
        SEQUENTIAL,
        PARALLEL
    }

    FileDownloaderType getFileDownloaderType();

    /**
     * Opens a GET request for url with the given headers, asking for the bytes from rangeStart on
     * when rangeStart is above 0. The caller reads and disconnects the returned connection.
     */
    HttpURLConnection execute(String url, Map<String, String> headers, long rangeStart) throws IOException;
}
