/*
 * Writes the start offset of every selection change into the static SearchFragment.cursorPosition;
 * getListener always returns null.
 */
package com.renlario.fast.web.browser.CustomView;

import app.browser.popup.LayoutMarker;
import app.browser.ui.SearchFragment;

public class CustomEditText extends androidx.appcompat.widget.AppCompatEditText{

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        SearchFragment.cursorPosition = selStart;
    }

    public LayoutMarker getListener() {
        return null;
    }

    protected CustomEditText() {
        super(null);
    }
}
