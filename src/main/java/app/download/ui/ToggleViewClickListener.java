package app.download.ui;

import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.utils.DownloadActivity;

/**
 * Toggle view click listener.
 */
public class ToggleViewClickListener implements View.OnClickListener {
    public final DownloadActivity activity;

    public ToggleViewClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The right container's GONE state alone picks the direction. Both containers always go
        // through the same ViewAnimations call, and the back icon is switched to match.
        if (activity.rightContainer.getVisibility() == View.GONE) {
            ViewAnimations.expand(activity.leftContainer);
            ViewAnimations.expand(activity.rightContainer);
            activity.collapseButton.setImageResource(R.drawable.home_ic_back_no);

        } else {
            ViewAnimations.collapse(activity.rightContainer);
            ViewAnimations.collapse(activity.leftContainer);
            activity.collapseButton.setImageResource(R.drawable.home_ic_back_2);
        }
    }
}
