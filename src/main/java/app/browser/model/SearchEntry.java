/*
 * A search query string with a selected flag, which starts false.
 */
package app.browser.model;

public class SearchEntry {
    public boolean selected;
    public String query;

    public SearchEntry() {
        this.query = null;
    }

    public SearchEntry(String value) {
        this.query = value;
    }
}
