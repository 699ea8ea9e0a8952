/*
 * Focuses the search fragment's input field, asks the system to show the soft keyboard, and then
 * starts watching layout changes so that the input help view follows the keyboard.
 */
package app.browser.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Objects;

public final class ShowKeyboardTask implements Runnable {
    public final SearchFragment fragment;

    @Override
    public final void run() {
        SearchFragment fragment = this.fragment;
        fragment.inputField.requestFocus();
        Activity activity = fragment.requireActivity();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        View target = focused;
        // With no focused view, a fresh View is passed so that showSoftInput still receives a
        // non-null target.
        if (focused == null) {
            target = new View(activity);
        }

        Objects.requireNonNull(inputManager);
        inputManager.showSoftInput(target, 0);
        // The watcher is registered on rootLayout's observer only after the keyboard has been
        // requested.
        ViewTreeObserver observer = fragment.rootLayout.getViewTreeObserver();
        GlobalLayoutKeyboardWatcher watcher = new GlobalLayoutKeyboardWatcher(fragment);
        observer.addOnGlobalLayoutListener(watcher);
    }

    public ShowKeyboardTask(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
