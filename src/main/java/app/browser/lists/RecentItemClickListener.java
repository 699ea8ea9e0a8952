package app.browser.lists;

import android.view.View;

import app.browser.ui.TopSiteBrowserListener;

/**
 * Tap on a top-site tile: loads that site in the current tab of the browser the adapter's
 * listener holds.
 */
final class RecentItemClickListener implements View.OnClickListener {
    private final TopSitesAdapter adapter;
    private final TopSitesAdapter.TopSiteHolder holder;
    private final int position;

    RecentItemClickListener(TopSitesAdapter adapter, TopSitesAdapter.TopSiteHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((TopSiteBrowserListener) adapter.listener).browser.currentTab.loadUrl(adapter.sites.get(position).url);
    }
}
