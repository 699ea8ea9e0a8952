/*
 * Opens the sort popup with its two options checked from the saved "sort" preference. Item taps go
 * to SortMenuItemClickListener, which stores the choice and re-sorts.
 */
package app.download.ui;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.util.Objects;

/**
 * Sort menu click listener.
 */
public final class SortMenuClickListener implements View.OnClickListener {
    public final DownloadActivity activity;

    public SortMenuClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Objects.requireNonNull(activity);
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_sort, popupMenu.getMenu());
        MenuItem timeStamp = popupMenu.getMenu().findItem(R.id.sort_by_time);
        MenuItem fileName = popupMenu.getMenu().findItem(R.id.sort_by_name);
        // Both checks default to "mime_type desc", so with no saved value the time item is
        // checked; a value matching neither option leaves both unchecked. activity.settings must
        // be non-null here, and DownloadSetupTask fills it in when it is absent.
        timeStamp.setChecked(
                activity.settings.getString("sort",
                        "mime_type desc").equals("mime_type desc"));
        fileName.setChecked(
                activity.settings.getString("sort",
                        "mime_type desc").equals("file_name asc"));
        popupMenu.setOnMenuItemClickListener(new SortMenuItemClickListener(activity));
        popupMenu.show();
    }
}
