/*
 * Handles the close-all action from a tab popup: it dismisses the popup, posts a "Close all" event
 * and asks for confirmation in a PromptDialog. When the dialog reports answer 1, private mode
 * clears only the private tab adapter and hides its list. Normal mode saves each tab, records
 * eligible ones in recently_closed, clears the cache and the adapter, and tells the tab listener
 * that all tabs are closed. Both paths end with a toast.
 */
package app.browser.adblock.menu;

import android.content.ContentValues;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.history.HistoryDao;
import app.browser.lists.TabsAdapter;
import app.browser.popup.PromptDialog;
import app.browser.view.BrowserUtils;
import org.greenrobot.eventbus.EventBus;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.MainBrowser;

public final class CloseAllTabsClickListener implements View.OnClickListener {
    public final PopupWindow popup;
    public final TabFragment host;

    public CloseAllTabsClickListener(TabFragment tabFragment, PopupWindow popupWindow) {
        this.host = tabFragment;
        this.popup = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        this.popup.dismiss();
        // The event is posted before the dialog appears, so it goes out whether or not the user
        // then confirms.
        EventBus.getDefault().post(new MainBrowser.MessageEvent(new Object[]{"Close all"}));
        PromptDialog dialog = new PromptDialog(this.host.getContext(), new PromptDialog.PromptDialogListener() {
            @Override
            public final void onResult(int answer) {
                // Any answer other than 1 leaves every tab as it is.
                if (answer == 1) {
                    TabFragment tabFragment = CloseAllTabsClickListener.this.host;
                    if (tabFragment.isPrivateMode()) {
                        TabsAdapter secretAdapter = CloseAllTabsClickListener.this.host.secretTabAdapter;
                        if (secretAdapter != null) {
                            secretAdapter.clearTabs();
                            CloseAllTabsClickListener.this.host.getSecretTabRecycler().setVisibility(View.GONE);
                            TextView tabNumberView = CloseAllTabsClickListener.this.host.getTabNumberView();
                            // This branch runs only in private mode, so the count shown is
                            // App.privateTabs.size(), read after clearTabs.
                            String valueOf = String.valueOf(CloseAllTabsClickListener.this.host.isPrivateMode() ? App.privateTabs.size() : App.tabs.size());
                            tabNumberView.setText(valueOf);
                        } else {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("secretTabAdapter");
                            throw null;
                        }
                    } else {
                        // open(true) must come before the inserts below, which write through
                        // monitor.db; the helper is closed only once the loop ends.
                        CloseAllTabsClickListener.this.host.getMonitor().open(true);
                        for (BrowserTab session : App.tabs) {
                            // Each tab is saved before its id and title are read, whether or not
                            // it gets recorded.
                            session.save();
                            HistoryDao monitor = CloseAllTabsClickListener.this.host.getMonitor();
                            int tabId = session.tabId;
                            String title = session.title;
                            // Only tabs with a title and a valid id are remembered as recently closed
                            if (title != null && !title.isEmpty() && tabId != -1) {
                                ContentValues values = new ContentValues();
                                values.put("closed_tab_id", Integer.valueOf(tabId));
                                values.put("closed_tab_title", title);
                                monitor.db.insert("recently_closed", null, values);
                            }
                        }
                        CloseAllTabsClickListener.this.host.getMonitor().helper.close();
                        BrowserUtils.clearCache(CloseAllTabsClickListener.this.host.getContext());
                        TabsAdapter tabsAdapter = CloseAllTabsClickListener.this.host.normalTabAdapter;
                        if (tabsAdapter != null) {
                            tabsAdapter.clearTabs();
                            // updateTab(null) is sent before onAllTabsClosed; a missing listener
                            // throws before either call.
                            BrowserTab.BrowserTabListener browserTabListener = CloseAllTabsClickListener.this.host.listener;
                            if (browserTabListener != null) {
                                browserTabListener.updateTab(null);
                                BrowserTab.BrowserTabListener browserTabListener2 = CloseAllTabsClickListener.this.host.listener;
                                if (browserTabListener2 != null) {
                                    browserTabListener2.onAllTabsClosed();
                                } else {
                                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("listener");
                                    throw null;
                                }
                            } else {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("listener");
                                throw null;
                            }
                        } else {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("normalTabAdapter");
                            throw null;
                        }
                    }
                    // The toast is shown on both the private and the normal path, after the tabs
                    // are cleared.
                    Toast.makeText(CloseAllTabsClickListener.this.host.getContext(), CloseAllTabsClickListener.this.host.getString(com.renlario.adblocker.web.browser.R.string.all_tabs_closed), Toast.LENGTH_LONG).show();
                }
            }
        });
        String string = this.host.getString(com.renlario.adblocker.web.browser.R.string.close_all_tabs_title);
        dialog.titleView.setText(string);
        String string2 = this.host.getString(com.renlario.adblocker.web.browser.R.string.close_all_tabs_message);
        dialog.messageView.setText(string2);
        String string3 = this.host.getString(com.renlario.adblocker.web.browser.R.string.no);
        // okButton is labelled with the "no" string and cancelButton with "yes"; onResult acts
        // only on answer 1.
        dialog.okButton.setText(string3);
        String string4 = this.host.getString(com.renlario.adblocker.web.browser.R.string.yes);
        dialog.cancelButton.setText(string4);
        dialog.dialog.show();
    }
}
