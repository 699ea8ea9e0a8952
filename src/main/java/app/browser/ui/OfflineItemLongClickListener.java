/*
 * Records the long-pressed saved page on OfflineActivity and opens its options dialog.
 */
package app.browser.ui;

import android.view.View;
import android.widget.AdapterView;

import com.renlario.fast.web.browser.OfflineActivity;

public final class OfflineItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    public final OfflineActivity activity;

    public OfflineItemLongClickListener(OfflineActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Remember the long-pressed page and show the options dialog
     */
    @Override
    public final boolean onItemLongClick(AdapterView adapter, View view, int position, long id) {
        OfflineActivity activity = this.activity;
        // position indexes pages directly, so the adapter's rows must follow the order of pages.
        activity.selectedPage = activity.pages.get(position);
        activity.dialog.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

}
