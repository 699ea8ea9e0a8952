package app.browser.adblock.menu;

/**
 * One row of the search engine chooser: shown name, query URL prefix and icon.
 */
public final class SearchEngine {
    public final String name;
    public final String url;
    public final int iconRes;

    public SearchEngine(String name, String url, int iconRes) {
        this.name = name;
        this.url = url;
        this.iconRes = iconRes;
    }
}
