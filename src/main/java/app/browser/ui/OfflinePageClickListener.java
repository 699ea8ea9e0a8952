/*
 * Opens a tapped saved page in MainBrowser as a file URL, then closes the offline list.
 */
package app.browser.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.OfflineActivity;

import java.util.Objects;

public final class OfflinePageClickListener implements AdapterView.OnItemClickListener {
    public final OfflineActivity activity;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        OfflineActivity activity = this.activity;
        Objects.requireNonNull(activity);
        Intent intent = new Intent(activity, MainBrowser.class);
        // selectedPage is set from the tapped position before the URL is built from it.
        activity.selectedPage = activity.pages.get(position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("hist");
        StringBuilder pageUrl = (new StringBuilder("file://")).append(activity.selectedPage.url);
        intent.putExtra(Intent.EXTRA_TEXT, pageUrl.toString());
        activity.startActivity(intent);
        activity.finish();
    }

    public OfflinePageClickListener(OfflineActivity activity) {
        this.activity = activity;
    }
}
