/*
 * Stand-in for the fetch2 downloader library (com.tonyodev.fetch2.Request), written for this
 * project: fetch2 is not served by any registry. What to download (url) and where to (a file path,
 * or a content:// or file:// Uri as a string), with extra request headers and a priority. The id is
 * derived from url and file as in fetch2, so it is known before the request is enqueued.
 */
package com.tonyodev.fetch2;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only url, file, headers and priority; fetch2's Request also carries a network type, group
 * id, tag and extras.
 */
public class Request {
    private final String url;
    private final String file;
    private final int id;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Priority priority = Priority.NORMAL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = url.hashCode() * 31 + file.hashCode();
    }

    public Request(String url, Uri fileUri) {
        this(url, fileUri.toString());
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public int getId() {
        return id;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
