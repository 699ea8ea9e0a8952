/*
 * Opens the download popup menu anchored to the tapped view, inflating download_menu into it and
 * routing item taps to a DownloadMenuListener bound to the same activity.
 */
package app.download.ui;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.util.Objects;

/**
 * Downloads menu click listener.
 */
public final class DownloadMenuClickListener implements View.OnClickListener {
    public final DownloadActivity activity;

    public DownloadMenuClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Objects.requireNonNull(activity);
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.download_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new DownloadMenuListener(activity));
        // show comes last, so the item listener is already attached before the user can pick
        // anything.
        popupMenu.show();
    }

}
