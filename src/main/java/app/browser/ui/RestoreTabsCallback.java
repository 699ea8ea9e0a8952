/*
 * Acts on the choice from the restore tabs prompt in settings.
 */
package app.browser.ui;

import app.browser.popup.PromptDialog;
import app.browser.view.BrowserUtils;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.SettingsActivity;

public class RestoreTabsCallback implements PromptDialog.PromptDialogListener
{
    public final SettingsActivity settingsActivity;
    public final int tabPosition;

    public RestoreTabsCallback(SettingsActivity settingsActivity, int tabPosition)
    {
        this.settingsActivity = settingsActivity;
        this.tabPosition = tabPosition;
    }

    @Override
    public void onResult(int result)
    {
        // Result 1 clears the history database; result 2 stores restore_tabs as true and redraws
        // the row at tabPosition. Both clear restorePending, while any other result leaves
        // everything unchanged.
        if (result == 1)
        {
            BrowserUtils.clearHistoryDatabase(settingsActivity);
            settingsActivity.restorePending = false;
        }
        else if (result == 2)
        {
            CommonUtils.putBooleanPreference(settingsActivity.prefs, "restore_tabs", true);
            settingsActivity.adapter.notifyItemChanged(tabPosition);
            settingsActivity.restorePending = false;
        }
    }
}
