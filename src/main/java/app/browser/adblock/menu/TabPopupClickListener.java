/*
 * Handles clicks from a tab popup menu, with the constructor's type choosing the action. Type 0
 * dismisses the popup and switches the fragment's mode. Type 1 dismisses it and loads the recently
 * closed tabs from the history database. It then shows a toast when there are none, or opens a
 * modal list anchored on the fragment's clear-all view, with item clicks going to
 * ReopenTabListener. Both branches cast fragment to TabFragment and popup to PopupWindow, so the
 * constructor arguments must have those types.
 */
package app.browser.adblock.menu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.ListPopupWindow;

import app.history.HistoryDbHelper;
import app.browser.lists.ClosedTabsAdapter;
import app.browser.model.TabEntry;
import app.browser.view.BrowserUtils;

import com.renlario.adblocker.web.browser.R;

import java.util.ArrayList;
import java.util.Collections;

public final class TabPopupClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 or 1 reaches the default branch and
     * throws.
     */
    public final int type;
    public final Object fragment;
    public final Object popup;

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                PopupWindow popupWindow = (PopupWindow) this.popup;
                popupWindow.dismiss();
                TabFragment fragment = (TabFragment) this.fragment;
                fragment.animateModeSwitch();
                break;
            case 1:
                PopupWindow popupWindow2 = (PopupWindow) this.popup;
                popupWindow2.dismiss();
                TabFragment fragment2 = (TabFragment) this.fragment;
                Context context = fragment2.requireContext();
                SQLiteOpenHelper dbHelper = new HistoryDbHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ArrayList<TabEntry> tabEntries = new ArrayList<>();
                // No selection or ordering clause is passed, so every row of recently_closed is
                // read in whatever order the query returns; the title column is stored in the
                // entry's url field.
                Cursor cursor = db.query("recently_closed", new String[]{"closed_tab_id", "closed_tab_title"}, null, null, null, null, null);
                // On an empty table the cursor is already past the end after moveToFirst, so the
                // loop body never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TabEntry entry = new TabEntry();
                    entry.tabId = cursor.getInt(0);
                    entry.url = cursor.getString(1);
                    tabEntries.add(entry);
                    cursor.moveToNext();
                }
                cursor.close();
                dbHelper.close();
                // Most recently closed tabs first
                Collections.reverse(tabEntries);
                // An empty list gets a long toast instead of a popup, so ClosedTabsAdapter and
                // ReopenTabListener are only built with a non-empty list.
                if (tabEntries.size() == 0) {
                    Context context2 = fragment2.getActivity();
                    String message = fragment2.getString(R.string.no_closed_tabs);
                    Toast.makeText(context2, message, Toast.LENGTH_LONG).show();
                } else {
                    ListPopupWindow window = new ListPopupWindow(fragment2.requireContext());
                    BaseAdapter adapter = new ClosedTabsAdapter(tabEntries, fragment2.requireContext());
                    // The listener gets the same list instance as the adapter, so a clicked
                    // position indexes the same reversed entry that was displayed.
                    AdapterView.OnItemClickListener listener = new ReopenTabListener(window, tabEntries);
                    window.setOnItemClickListener(listener);
                    Context ctx = fragment2.getContext();
                    Drawable backgroundDrawable = ctx != null ? ctx.getDrawable(R.drawable.crop_bag) : null;
                    window.setBackgroundDrawable(backgroundDrawable);
                    Context verticalContext = fragment2.getContext();
                    float verticalDp = BrowserUtils.dpToPx(verticalContext, 50.0f);
                    // The int cast truncates toward zero, so a converted value of 100.75 becomes
                    // 100 and -360.5 becomes -360.
                    window.setVerticalOffset((int) verticalDp);
                    Context horizontalContext = fragment2.getContext();
                    float horizontalDp = BrowserUtils.dpToPx(horizontalContext, -180.0f);
                    window.setHorizontalOffset((int) horizontalDp);
                    AppCompatImageView clearAll = fragment2.clearAllView;
                    // ListPopupWindow places itself relative to this anchor, so the offsets set
                    // above are measured from the clear-all view.
                    window.setAnchorView(clearAll);
                    window.setModal(true);
                    Context widthContext = fragment2.getContext();
                    float widthDp = BrowserUtils.dpToPx(widthContext, 230.0f);
                    window.setWidth((int) widthDp);
                    window.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    window.show();
                }
                break;
            default:
                throw null;
        }
    }

    public TabPopupClickListener(int type, Object fragment, Object popup) {
        this.type = type;
        this.fragment = fragment;
        this.popup = popup;
    }
}
