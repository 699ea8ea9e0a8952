/*
 * Swaps the offline pages options dialog for a prompt asking whether to clear the saved pages,
 * with ClearSavedPagesCallback taking the answer.
 */
package app.browser.ui;

import android.view.View;

import app.browser.popup.PromptDialog;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.OfflineActivity;

public final class ClearSavedPagesClickListener implements View.OnClickListener
{
    public final OfflineActivity activity;

    public ClearSavedPagesClickListener(OfflineActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        OfflineActivity activity = this.activity;
        // The options dialog is hidden first, so the two dialogs never show together.
        activity.dialog.hide();

        // ClearSavedPagesCallback receives the choice made in this prompt.
        final PromptDialog clearPages = new PromptDialog(activity, new ClearSavedPagesCallback(activity));
        final String title = activity.getString(R.string.clear_saved_pages_title);
        clearPages.titleView.setText(title);
        final String message = activity.getString(R.string.clear_saved_pages_message);
        clearPages.messageView.setText(message);
        // The ok button carries the no text and the cancel button the yes text, so
        // ClearSavedPagesCallback must read an ok result as no.
        final String positive = activity.getString(R.string.no);
        clearPages.okButton.setText(positive);
        final String negative = activity.getString(R.string.yes);
        clearPages.cancelButton.setText(negative);
        clearPages.dialog.show();
    }

}
