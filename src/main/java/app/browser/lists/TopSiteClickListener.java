/*
 * Handles a tap on one top-site tile: loads the site at the captured position in the browser's
 * current tab, then returns the panel to the bar.
 */
package app.browser.lists;

import android.view.View;

import app.browser.ui.TopSiteBrowserListener;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Tap on a top-site tile: loads that site in the current tab of the browser the adapter's
 * listener holds.
 */
final class TopSiteClickListener implements View.OnClickListener {
    private final TopSitesAdapter adapter;
    private final TopSitesAdapter.TopSiteHolder holder;
    private final int position;

    TopSiteClickListener(TopSitesAdapter adapter, TopSitesAdapter.TopSiteHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The cast requires adapter.listener to be a TopSiteBrowserListener; any other type throws
        // ClassCastException here.
        MainBrowser browser = ((TopSiteBrowserListener) adapter.listener).browser;
        browser.currentTab.loadUrl(adapter.sites.get(position).url);
        // The search overlay closes as it does for a suggestion or a recent search.
        browser.switchPanel("Bar");
    }
}
