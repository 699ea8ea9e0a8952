package app.browser.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Switches the browser's address bar between its empty and typing states as the text changes. Tab
 * suggestions are filtered on every non-empty change.
 */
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

        // Empty text hides the suggestions and the go button, and shows the clear and voice
        // buttons.
        if (charSequence.toString().isEmpty()) {

            browser.suggestionList.setVisibility(View.GONE);
            browser.clearButton.setVisibility(View.VISIBLE);
            browser.goButton.setVisibility(View.GONE);
            browser.voiceButton.setVisibility(View.VISIBLE);

            n.v.m_2.s(browser.searchPanel);
            n.v.m_2.y(browser.navigationPanel);

        } else {

            browser.suggestionList.setVisibility(View.VISIBLE);
            browser.goButton.setVisibility(View.VISIBLE);
            browser.voiceButton.setVisibility(View.GONE);
            browser.clearButton.setVisibility(View.GONE);

            // The panels are swapped only while the search panel is hidden, so later keystrokes do
            // not repeat the swap.
            if (browser.searchPanel.getVisibility() == View.GONE) {
                n.v.m_2.y(browser.searchPanel);
                n.v.m_2.s(browser.navigationPanel);
            }

            browser.tabAdapter.filter.filter(charSequence.toString());

        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
