/*
 * A title and url pair, both null until a caller assigns them.
 */
package app.browser.model;

public class UrlEntry {
    public String title = null;
    public String url = null;

}
