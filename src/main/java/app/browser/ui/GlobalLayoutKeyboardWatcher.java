/*
 * On each layout pass, compares the fragment's root view height with its layout height to tell
 * whether the soft keyboard is up, and shows or hides the input help view to match.
 */
package app.browser.ui;

import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalLayoutKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SearchFragment fragment;

    @Override
    public final void onGlobalLayout() {
        SearchFragment fragment = this.fragment;

        // A large gap between the root view and the layout means the soft keyboard is shown
        int heightDiff = fragment.rootLayout.getRootView().getHeight() - fragment.rootLayout.getHeight();
        // Example: a 2000 px root and a 1400 px layout give 600, which is above 200, so the help
        // shows; a difference of exactly 200 counts as keyboard hidden.
        if (heightDiff > 200) {
            if (fragment.inputHelp.getVisibility() == View.GONE) {
                fragment.inputHelp.setVisibility(View.VISIBLE);
            }
        } else if (fragment.inputHelp.getVisibility() == View.VISIBLE) {
            fragment.inputHelp.setVisibility(View.GONE);
        }

    }

    public GlobalLayoutKeyboardWatcher(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
