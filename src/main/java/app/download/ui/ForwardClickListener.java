/*
 * Sends the player service a "rew_forward" action with from_pending false, but only when
 * MusicPlayerService's static isServiceRunning flag is set. When that flag is clear, the tap does
 * nothing and no service is started.
 */
package app.download.ui;

import android.content.Intent;
import android.view.View;

import com.renlario.adblocker.web.browser.MusicPlayerService;
import com.renlario.fast.web.browser.utils.DownloadActivity;

/**
 * Forward click listener.
 */
public class ForwardClickListener implements View.OnClickListener {
    public final DownloadActivity activity;

    public ForwardClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (MusicPlayerService.isServiceRunning) {
            Intent intent = new Intent(activity, MusicPlayerService.class);
            intent.setAction("rew_forward");

            intent.putExtra("from_pending", false);

            activity.startService(intent);
        }
    }
}
