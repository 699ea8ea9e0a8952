/*
 * Reopens a recently closed tab picked from a popup list by posting a "Reopen tab" event with that
 * tab's tabId.
 */
package app.browser.adblock.menu;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import app.browser.model.TabEntry;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class ReopenTabListener implements AdapterView.OnItemClickListener {
    public final List tabs;
    public final ListPopupWindow popupWindow;

    public ReopenTabListener(ListPopupWindow popupWindow, List tabs) {
        this.popupWindow = popupWindow;
        this.tabs = tabs;
    }

    @Override
    public final void onItemClick(@Nullable AdapterView<?> parent, @Nullable View view, int position, long id) {
        this.popupWindow.dismiss();
        // position indexes the tabs list directly, so the list must be in the same order as the
        // popup's rows.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MainBrowser.MessageEvent(new Object[]{"Reopen tab", ((TabEntry) this.tabs.get(position)).tabId}));
    }
}
