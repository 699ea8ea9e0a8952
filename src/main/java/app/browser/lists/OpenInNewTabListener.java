/*
 * Opens the long-pressed tile's URL in a normal new window. It first stores false under the
 * Private_br preference, then asks the callback's browser to open the URL, then closes the tile
 * popup.
 */
package app.browser.lists;

import android.view.View;

import app.browser.ui.BrowserRefHolder;

import app.util.CommonUtils;

public final class OpenInNewTabListener implements View.OnClickListener {
    public final HomeTileAdapter adapter;

    public OpenInNewTabListener(HomeTileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        HomeTileAdapter adapter = this.adapter;
        CommonUtils.putBooleanPreference(adapter.prefs, "Private_br", false);
        ((BrowserRefHolder) adapter.callback).browser.onNewWindow(adapter.tiles.get(adapter.selectedPosition).url);
        adapter.popup.dismiss();
    }
}
