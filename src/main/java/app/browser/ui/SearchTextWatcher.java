package app.browser.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Switches the search screen between its default content and the suggestion list while text is
 * typed.
 */
public class SearchTextWatcher implements TextWatcher {
    /**
     * The fragment
     */
    public final SearchFragment fragment;

    /**
     * Initialize
     * @param fragment1 The fragment
     */
    public SearchTextWatcher(SearchFragment fragment1) {
        this.fragment = fragment1;
    }

    /**
     * Switches between the suggestion list and the default content
     * depending on whether the text is empty, and filters the suggestions.
     *
     * @param s      The text
     * @param start  The start of the changed text
     * @param before The length of the replaced text
     * @param count  The length of the new text
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text hides the suggestions, clear and search buttons and shows the default
        // content, QR and cancel. The filter is not called in this case.
        if (s.toString().isEmpty()) {
            fragment.suggestionList.setVisibility(View.GONE);
            fragment.contentLayout.setVisibility(View.VISIBLE);
            fragment.clearButton.setVisibility(View.GONE);
            fragment.qrButton.setVisibility(View.VISIBLE);
            fragment.idSearchButton.setVisibility(View.GONE);
            fragment.cancelButton.setVisibility(View.VISIBLE);
        } else {
            fragment.suggestionList.setVisibility(View.VISIBLE);
            fragment.clearButton.setVisibility(View.VISIBLE);
            fragment.qrButton.setVisibility(View.GONE);
            fragment.contentLayout.setVisibility(View.GONE);
            fragment.cancelButton.setVisibility(View.GONE);
            fragment.idSearchButton.setVisibility(View.VISIBLE);
            // Every non-empty change filters on the full text, not only on the changed span.
            fragment.filterAdapter.filter.filter(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
