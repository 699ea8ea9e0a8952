/*
 * Confirmation callback for clearing saved offline pages. On approval it deletes the saved
 * documents through MockActivity.clearDocuments and swaps the offline list for the no-pages text
 * and image.
 */
package app.browser.ui;

import app.browser.popup.PromptDialog;

import com.renlario.fast.web.browser.MockActivity;
import com.renlario.fast.web.browser.OfflineActivity;

import java.util.Objects;

public final class ClearSavedPagesCallback implements PromptDialog.PromptDialogListener {
    /**
     * The offline screen whose list and empty-state views are toggled; it must be non-null when a
     * result arrives.
     */
    public final OfflineActivity activity;

    @Override
    public final void onResult(int choice) {
        OfflineActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // Only choice 1 clears the saved documents and shows the empty state. Other choices change
        // nothing.
        if (choice == 1) {
            MockActivity.clearDocuments(activity);
            activity.offlineList.setVisibility(8);
            activity.noPagesText.setVisibility(0);
            activity.noPagesImage.setVisibility(0);
        }

    }

    public ClearSavedPagesCallback(OfflineActivity activity) {
        this.activity = activity;
    }
}
