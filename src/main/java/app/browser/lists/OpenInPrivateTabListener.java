/*
 * Same flow as the new-tab action, except it stores true under Private_br before asking the
 * callback's browser to open the selected tile's URL in a new window. The preference is written
 * first, so it is set before onNewWindow runs.
 */
package app.browser.lists;

import android.view.View;

import app.browser.ui.BrowserRefHolder;

import app.util.CommonUtils;

public final class OpenInPrivateTabListener implements View.OnClickListener {
    public final HomeTileAdapter adapter;

    public OpenInPrivateTabListener(HomeTileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        HomeTileAdapter adapter = this.adapter;
        CommonUtils.putBooleanPreference(adapter.prefs, "Private_br", true);
        ((BrowserRefHolder) adapter.callback).browser.onNewWindow(adapter.tiles.get(adapter.selectedPosition).url);
        // selectedPosition and popup are set by HomeTileLongClickListener before this action can
        // run.
        adapter.popup.dismiss();
    }
}
