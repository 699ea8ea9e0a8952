/*
 * Handles a sort popup choice. Time sorting saves "mime_type desc" and name sorting saves
 * "file_name asc" under the "sort" preference. Both branches then re-sort the downloaded and
 * active lists and refresh both views. Any other item id changes nothing but is still reported as
 * handled.
 */
package app.download.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.util.Objects;

/**
 * Sort menu item click listener.
 */
public final class SortMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final DownloadActivity activity;

    public SortMenuItemClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Objects.requireNonNull(activity);
        switch (item.getItemId()) {
            case R.id.sort_by_time:
                // apply updates the in-memory preference at once and writes to disk in the
                // background, so later reads through settings see the new value immediately.
                activity.settings.edit().putString("sort", "mime_type desc").apply();
                activity.sortDownloadedFiles();
                activity.sortActiveDownloads();
                // Setting null first and then the same adapter re-attaches it, so the list is
                // rebuilt against the re-sorted data.
                activity.downloadsList.setAdapter(null);
                activity.downloadsList.setAdapter(activity.downloadsAdapter);
                activity.completedRecycler.setAdapter(activity.completedAdapter);
                activity.completedAdapter.notifyDataSetChanged();
                activity.downloadsAdapter.notifyDataSetChanged();
                break;
            case R.id.sort_by_name:
                activity.settings.edit().putString("sort", "file_name asc").apply();
                activity.sortDownloadedFiles();
                activity.sortActiveDownloads();
                activity.downloadsList.setAdapter(null);
                activity.downloadsList.setAdapter(activity.downloadsAdapter);
                activity.completedRecycler.setAdapter(activity.completedAdapter);
                activity.completedAdapter.notifyDataSetChanged();
                activity.downloadsAdapter.notifyDataSetChanged();
                break;
        }
        return true;
    }
}
