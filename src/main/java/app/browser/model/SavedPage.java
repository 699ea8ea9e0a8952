package app.browser.model;

public class SavedPage {
    public String name;
    public String url;
    public String mimeType;
    public long length;
    public int status;

    /**
     * The state argument is stored unchanged in the status field.
     */
    public SavedPage(String name, String url, String mimeType, long length, int state) {
        this.name = name;
        this.url = url;
        this.mimeType = mimeType;
        this.length = length;
        this.status = state;
    }

}
