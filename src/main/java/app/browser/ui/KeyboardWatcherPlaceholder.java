/*
 * A shared layout listener whose only step, on each layout pass, copies
 * SearchFragment.cursorPosition into a local.
 */
package app.browser.ui;

import android.view.ViewTreeObserver;

public final class KeyboardWatcherPlaceholder implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final KeyboardWatcherPlaceholder INSTANCE = new KeyboardWatcherPlaceholder();

    @Override
    public final void onGlobalLayout() {
        int position = SearchFragment.cursorPosition;
    }
}
