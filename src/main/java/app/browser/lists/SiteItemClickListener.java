/*
 * Forwards a click on a list row to the owning SiteDataAdapter's listener. It passes the row
 * position fixed at construction and the SiteItem found at that position in getContainers at click
 * time.
 */
package app.browser.lists;

import android.view.View;

import java.util.List;

import app.browser.model.SiteItem;

public final class SiteItemClickListener implements View.OnClickListener {
    public final int type;
    public final int position;
    public final Object owner;

    @Override
    public final void onClick(View view) {
        // Types 0 and 1 behave the same; any other value throws before the adapter is touched.
        if (this.type != 0) {
            if (this.type != 1) {
                throw null;
            }
        }

        SiteDataAdapter adapter = (SiteDataAdapter) this.owner;
        List items = adapter.getContainers();
        Object data = items.get(this.position);
        SiteItem item = (SiteItem) data;
        adapter.listener.onAction(this.position, item);
    }

    public SiteItemClickListener(int type, int position, Object owner) {
        this.type = type;
        this.position = position;
        this.owner = owner;
    }
}
