/*
 * Feeds every text change into the current tab's find-in-page search; the before and after hooks
 * are left empty.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Find-in-page bar: every change of the query highlights its matches in the current tab's page.
 */
public final class SearchInputWatcher implements TextWatcher {
    public final MainBrowser browser;

    public SearchInputWatcher(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // currentTab is read on each change, so a tab switch redirects the search. findAllAsync
        // returns at once and reports its matches later through the web view's find listener.
        browser.currentTab.customWebView.findAllAsync(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
