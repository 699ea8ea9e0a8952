/*
 * Holds the URL EditText for the bookmark filter adapter; it declares nothing beyond its
 * constructor.
 */
package app.browser.ui;

import android.widget.EditText;

import app.browser.lists.BookmarkFilterAdapter;

public final class FilterTextSource implements BookmarkFilterAdapter.FilterListener {
    public final EditText editText;

    public FilterTextSource(EditText text) {
        this.editText = text;
    }
}
