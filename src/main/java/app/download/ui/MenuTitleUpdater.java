/*
 * Fetch callback that labels a pause/resume menu item from one download's status. Downloading or
 * queued shows the pause string; any other status shows the resume string, so the item offers the
 * opposite of the current state. A null result leaves the title untouched.
 */
package app.download.ui;

import android.view.MenuItem;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func2;

import java.util.Objects;

/**
 * Menu title updater.
 */
public final class MenuTitleUpdater implements Func2 {
    public final DownloadActivity activity;
    public final MenuItem menuItem;

    public MenuTitleUpdater(DownloadActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override
    public final void call(Object o) {
        Download download = (Download) o;
        Objects.requireNonNull(activity);
        if (download != null) {
            if (download.getStatus().equals(Status.DOWNLOADING)
                    || download.getStatus().equals(Status.QUEUED)) {
                menuItem.setTitle(activity.getString(R.string.pause));

            } else {
                menuItem.setTitle(activity.getString(R.string.resume));
            }
        }
    }
}
