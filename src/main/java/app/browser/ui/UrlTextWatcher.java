/*
 * Keeps the main browser's address-entry panel in step with the typed text. Empty text shows the
 * cancel and voice controls and expands the content view. Any text shows suggestions filtered by
 * that text, along with the search control and the clear button.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

import app.download.ui.ViewAnimations;

public class UrlTextWatcher implements TextWatcher {

    public final MainBrowser browser;

    public UrlTextWatcher(MainBrowser mainBrowser) {
        browser = mainBrowser;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        if (charSequence.toString().isEmpty()) {

            browser.suggestionList.setVisibility(View.GONE);
            browser.cancelText.setVisibility(View.VISIBLE);
            browser.searchButton.setVisibility(View.GONE);
            browser.voiceButton.setVisibility(View.VISIBLE);

            // Emptying the text always runs the collapse and expand animations, even when the
            // panel is already in that state.
            ViewAnimations.collapse(browser.clearTextButton);
            ViewAnimations.expand(browser.contentView);

        } else {

            browser.suggestionList.setVisibility(View.VISIBLE);
            browser.searchButton.setVisibility(View.VISIBLE);
            browser.voiceButton.setVisibility(View.GONE);
            browser.cancelText.setVisibility(View.GONE);

            // The clear button still being gone marks the change from empty to non-empty. The
            // animations run only on that change, so later keystrokes do not replay them.
            if (browser.clearTextButton.getVisibility() == View.GONE) {
                ViewAnimations.expand(browser.clearTextButton);
                ViewAnimations.collapse(browser.contentView);
            }

            // The suggestion filter is refreshed on every non-empty change.
            browser.bookmarkFilterAdapter.filter.filter(charSequence.toString());

        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
