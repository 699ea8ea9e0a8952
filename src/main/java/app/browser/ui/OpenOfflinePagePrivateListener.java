/*
 * Opens the offline page in selectedPage in private mode. It sets the 'Private_br' preference,
 * starts MainBrowser with the multi-view action and the page's file URL, then hides the offline
 * dialog.
 */
package app.browser.ui;

import android.content.Intent;
import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.OfflineActivity;

public final class OpenOfflinePagePrivateListener implements View.OnClickListener
{
    public final OfflineActivity activity;

    public OpenOfflinePagePrivateListener(OfflineActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        OfflineActivity activity = this.activity;
        // Written before the browser starts, so the flag is already set when the browser reads it.
        activity.prefs.edit().putBoolean("Private_br", true).apply();
        Intent intent = new Intent(activity, MainBrowser.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.renlario.web.browser.MULTI_ACTION_VIEW");
        // selectedPage is only read here, never set, so some other path must choose the page
        // before this click.
        String url = "file://" + activity.selectedPage.url;
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(intent);
        // hide keeps the dialog instance for reuse instead of dismissing it.
        activity.dialog.hide();
    }

}
