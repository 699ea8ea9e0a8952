/*
 * Pairs a tab's numeric id with its url. The id starts at 0 and the url at null.
 */
package app.browser.model;

public class TabEntry {
    public int tabId;
    public String url;
}
