package app.browser.model;

public class TabState {
    public String title;
    public boolean incognito;
    public String path;

    /**
     * Keeps title, incognito flag and path; the queries argument is not stored.
     */
    public TabState(String tabTitle, String queries, boolean incognito, String path) {
        this.title = tabTitle;
        this.incognito = incognito;
        this.path = path;
    }

}
