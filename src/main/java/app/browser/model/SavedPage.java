/*
 * Display record for a saved page: its name, its url, its size already formatted as text, its
 * modification time and an icon resource id.
 */
package app.browser.model;

public class SavedPage {
    public String name;
    public String url;
    public String sizeText;
    public long modifiedTime;
    public int iconRes;

    public SavedPage(String name, String url, String sizeText, long modifiedTime, int iconRes) {
        this.name = name;
        this.url = url;
        this.sizeText = sizeText;
        this.modifiedTime = modifiedTime;
        this.iconRes = iconRes;
    }

}
