/*
 * When the keyboard's search action fires in SearchFragment's field, builds a URL from the typed
 * text with SearchUrlBuilder and starts MainBrowser with that URL as EXTRA_TEXT and the action
 * "hist". It then saves the query to recent_table, opening the fragment's dbHelper before the
 * insert and closing its helper after.
 */
package app.browser.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

import app.browser.popup.SearchUrlBuilder;
import app.history.HistoryDao;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchFragment fragment;
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        SearchFragment searchFragment = fragment;
        Objects.requireNonNull(searchFragment);
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Context context = searchFragment.getContext();
            Editable editable = searchFragment.inputField.getText();
            Objects.requireNonNull(editable);
            String url = SearchUrlBuilder.buildUrl(context, editable.toString());
            Intent intent = new Intent(searchFragment.getActivity(), MainBrowser.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setAction("hist");
            searchFragment.startActivity(intent);
            // Detaches the layout listener from the fragment's root.
            searchFragment.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(KeyboardWatcherPlaceholder.INSTANCE);
            // remember the query in the recent searches table
            searchFragment.dbHelper.open(true);
            HistoryDao historyDao = searchFragment.dbHelper;
            String query = searchFragment.inputField.getText().toString();
            // Blank input is not saved. For example, "   " trims to empty and is skipped.
            if (query != null && !query.trim().isEmpty()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("recent_col", query);
                historyDao.db.insert("recent_table", null, contentValues);
            }
            searchFragment.dbHelper.helper.close();
        }
        return true;
    }

    public SearchEditorActionListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }
}
