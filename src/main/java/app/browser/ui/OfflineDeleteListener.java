/*
 * Deletes the selected saved page's file when clicked, drops it from the list, switches to the
 * empty-state views once no pages remain, and hides the dialog whatever the outcome.
 */
package app.browser.ui;

import android.view.View;
import android.widget.Toast;

import com.renlario.fast.web.browser.OfflineActivity;

import java.io.File;
import java.util.Objects;

public final class OfflineDeleteListener implements View.OnClickListener {
    public final OfflineActivity activity;

    @Override
    public final void onClick(View view) {
        OfflineActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // The file to delete is directoryPath/name, the page's stored file name.
        File page = new File(activity.directoryPath, activity.selectedPage.name);
        // The list changes only when File.delete returns true; a failed or missing file leaves the
        // entry in place and shows no toast.
        if (page.delete()) {
            activity.adapter.remove(activity.selectedPage);
            activity.adapter.notifyDataSetChanged();
            if (activity.pages.isEmpty()) {
                activity.offlineList.setVisibility(8);
                activity.noPagesText.setVisibility(0);
                activity.noPagesImage.setVisibility(0);
            }
            Toast.makeText(activity, "Deleted", Toast.LENGTH_LONG).show();
        }
        activity.dialog.hide();
    }

    public OfflineDeleteListener(OfflineActivity activity) {
        this.activity = activity;
    }
}
