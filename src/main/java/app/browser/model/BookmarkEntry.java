/*
 * Plain mutable holder for a bookmark's title, url and path. The no-argument constructor leaves
 * all three null, and the other constructor takes url before title.
 */
package app.browser.model;

public class BookmarkEntry {
    public String title;
    public String url;
    public String path;

    public BookmarkEntry(String url, String title, String path) {
        this.url = url;
        this.title = title;
        this.path = path;
    }

    public BookmarkEntry() {
        this.title = null;
        this.url = null;
        this.path = null;
    }
}
