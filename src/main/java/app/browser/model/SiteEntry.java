/*
 * Mutable holder for one site record, with one public field.
 */
package app.browser.model;

/**
 * Holds one site's origin, null until it is set.
 */
public class SiteEntry {
    public String origin = null;

}
