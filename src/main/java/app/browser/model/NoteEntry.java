package app.browser.model;

/**
 * Holds one note's text, null until it is set.
 */
public class NoteEntry {
    public String origin = null;

}
