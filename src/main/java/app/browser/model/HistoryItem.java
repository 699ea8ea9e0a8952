/*
 * Record of a visited page's title, url and timestamp. The empty constructor gives null strings
 * and a zero timestamp.
 */
package app.browser.model;

public class HistoryItem {
    public String url;
    public String title;
    public long timestamp;

    public HistoryItem(String title, String url, long timestamp) {
        this.title = title;
        this.url = url;
        this.timestamp = timestamp;
    }

    public HistoryItem() {
        this.url = null;
        this.title = null;
        this.timestamp = 0L;
    }
}
