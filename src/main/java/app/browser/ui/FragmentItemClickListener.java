/*
 * Hands the URL of a row tapped in the search fragment to MainBrowser by starting that activity
 * with an intent.
 */
package app.browser.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class FragmentItemClickListener implements AdapterView.OnItemClickListener {
    public final SearchFragment fragment;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Fragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        View urlView = view.findViewById(R.id.filter_url);
        // The URL comes from the row's filter_url text view, so each row must contain that view.
        String url = ((TextView) urlView).getText().toString();
        Intent intent = new Intent(fragment.getActivity(), MainBrowser.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The action "hist" with the URL in EXTRA_TEXT is the same pair that
        // OfflinePageClickListener sends.
        intent.setAction("hist");
        fragment.startActivity(intent);
    }

    public FragmentItemClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }
}
