/*
 * On click, opens the offline page selected in OfflineActivity in MainBrowser, then hides the
 * dialog. Private_br is set to false before the browser is started.
 */
package app.browser.ui;

import android.content.Intent;
import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.OfflineActivity;

public class OpenOfflineFileListener implements View.OnClickListener {
    public final OfflineActivity activity;

    public OpenOfflineFileListener(OfflineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.prefs.edit().putBoolean("Private_br", false).apply();
        Intent intent4 = new Intent(activity, MainBrowser.class);
        intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent4.setAction("com.renlario.web.browser.MULTI_ACTION_VIEW");
        intent4.putExtra(Intent.EXTRA_TEXT, "file://" + activity.selectedPage.url);
        activity.startActivity(intent4);
        activity.dialog.hide();
    }
}
