/*
 * Mutable wrapper for one int index, which starts at -1.
 */
package app.browser.model;

public class IndexHolder {
    public int index = -1;

}
