/*
 * Removes one recently closed tab when its row's remove control is clicked. It deletes the tab's
 * row from the recently_closed table, deletes the tab's saved state file, then drops the entry
 * from the adapter's tabs list and refreshes the list. The position is fixed when the listener is
 * built, so it names the row as bound at that time.
 */
package app.browser.lists;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import java.io.File;

import app.history.HistoryDbHelper;

final class ClosedTabRemoveListener implements View.OnClickListener {

    private final ClosedTabsAdapter adapter;
    private final int position;

    ClosedTabRemoveListener(final ClosedTabsAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View ignored) {
        Context appContext = adapter.context.getApplicationContext();
        SQLiteOpenHelper helper = new HistoryDbHelper(appContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        String tabId = String.valueOf(adapter.tabs.get(position).tabId);
        if (tabId != null && !tabId.isEmpty()) {
            db.execSQL("DELETE FROM recently_closed WHERE closed_tab_id = \"" + tabId + "\"");
        }
        helper.close();

        // Remove the saved state file of the closed tab
        File tabFile = adapter.context.getFileStreamPath("tab" + adapter.tabs.get(position).tabId);
        if (tabFile.exists()) {
            tabFile.delete();
            timber.Timber.d("Tab deleted successfully");
        }
        // The list entry is removed last because both the query and the file name above read it at
        // this position.
        adapter.tabs.remove(position);
        adapter.notifyDataSetChanged();
    }
}
