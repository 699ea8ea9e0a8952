/*
 * Plain holder for one settings row: its title, its default on/off state and the preference key it
 * maps to.
 */
package app.browser.model;

public class SettingsItem {
    public String title;
    public boolean defaultOn;
    public String prefKey;

    /**
     * Keeps title, default flag and preference key; the queries argument is not stored.
     */
    public SettingsItem(String title, String queries, boolean defaultOn, String prefKey) {
        this.title = title;
        this.defaultOn = defaultOn;
        this.prefKey = prefKey;
    }

}
