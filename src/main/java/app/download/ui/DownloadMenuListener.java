/*
 * Handles the download screen's popup menu: picking the settings item opens SettingsB from the
 * DownloadActivity with a transition animation, and other items do nothing.
 */
package app.download.ui;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.SettingsB;
import com.renlario.fast.web.browser.utils.DownloadActivity;

public final class DownloadMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final DownloadActivity activity;

    public DownloadMenuListener(DownloadActivity activity) {
        this.activity = activity;
    }


    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Only the d_setting item starts an activity.
        if (item.getItemId() == R.id.d_setting) {
            Intent intent = new Intent(activity, SettingsB.class);
            // NEW_TASK and ACTION_SEND are set on the intent before it is started.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            activity.startActivity(intent);
            // The transition is applied right after startActivity so it covers the switch.
            ActivityCreator.applyActivityAnimation(activity);
        }
        // True is returned for every item, so all clicks count as handled.
        return true;
    }
}
