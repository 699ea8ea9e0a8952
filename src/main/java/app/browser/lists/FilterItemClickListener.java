package app.browser.lists;

import android.view.View;

import app.browser.ui.FilterTextSource;

/**
 * Copies the item's URL into editText when its edit button is clicked. The adapter's listener must
 * be a FilterTextSource.
 */
final class FilterItemClickListener implements View.OnClickListener {

    private final BookmarkFilterAdapter adapter;
    private final BookmarkFilterAdapter.FilterItem item;

    FilterItemClickListener(final BookmarkFilterAdapter adapter,
        final BookmarkFilterAdapter.FilterItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View ignored) {
        ((FilterTextSource) adapter.listener).editText.setText(item.url);
    }
}
