/*
 * Mutable record of one download: its display name, its size as already formatted text, a
 * timestamp, a numeric id, the owning tab's id, a path, a content uri string and a MIME type.
 */
package app.browser.model;

public class DownloadItem {

    public String size;
    public String name;
    public long timestamp;
    public int downloadId;
    public String path;
    public String uri;
    public String mimeType;
    public int tabId;

    /**
     * The arguments run name, size, timestamp, downloadId, tabId, path, uri, mimeType, which is
     * not the order the fields are declared in.
     */
    public DownloadItem(String name, String size, long timestamp, int downloadId, int tabId, String path, String uri, String mimeType) {
        this.name = name;
        this.size = size;
        this.timestamp = timestamp;
        this.downloadId = downloadId;
        this.path = path;
        this.uri = uri;
        this.tabId = tabId;
        this.mimeType = mimeType;
    }
}
