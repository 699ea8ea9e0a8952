package app.browser.ui;

import android.content.DialogInterface;

public class SearchDismissListener implements DialogInterface.OnDismissListener {
    /**
     * The fragment
     */
    public final SearchFragment fragment;

    /**
     * Initialize
     * @param fragment1 The fragment
     */
    public SearchDismissListener(SearchFragment fragment1) {
        this.fragment = fragment1;
    }

    /**
     * Called when the dialog is dismissed.
     *
     * @param dialog the dialog that was dismissed will be passed into the
     *               method
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // However the dialog is dismissed, speech input is stopped so recognition does not
        // continue after it.
        fragment.stopSpeech();
    }
}
