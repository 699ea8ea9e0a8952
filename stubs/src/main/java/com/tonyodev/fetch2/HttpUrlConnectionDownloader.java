/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.HttpUrlConnectionDownloader),
 * written for this project: fetch2 is not served by any registry. Opens downloads with
 * java.net.HttpURLConnection. This stand-in reads every download over one connection whatever the
 * FileDownloaderType; the type is kept for the configuration.
 */
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Downloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUrlConnectionDownloader implements Downloader {
    private static final int TIMEOUT_MILLIS = 20_000;

    private final FileDownloaderType fileDownloaderType;

    public HttpUrlConnectionDownloader() {
        this(FileDownloaderType.SEQUENTIAL);
    }

    public HttpUrlConnectionDownloader(FileDownloaderType fileDownloaderType) {
        this.fileDownloaderType = fileDownloaderType;
    }

    @Override
    public FileDownloaderType getFileDownloaderType() {
        return fileDownloaderType;
    }

    @Override
    public HttpURLConnection execute(String url, Map<String, String> headers, long rangeStart) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (rangeStart > 0L) {
            connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
        }
        // the body must arrive as sent, so that byte counts and ranges match the file
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.connect();
        return connection;
    }
}
