/*
 * Sends the player service a "rew" action with from_pending false, only while
 * MusicPlayerService.isServiceRunning is set; otherwise the tap is ignored. It matches
 * ForwardClickListener apart from the action string.
 */
package app.download.ui;

import android.content.Intent;
import android.view.View;

import com.renlario.adblocker.web.browser.MusicPlayerService;
import com.renlario.fast.web.browser.utils.DownloadActivity;

/**
 * Rewind click listener.
 */
public class RewindClickListener implements View.OnClickListener {
    public final DownloadActivity activity;

    public RewindClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (MusicPlayerService.isServiceRunning) {
            Intent intent = new Intent(activity, MusicPlayerService.class);
            intent.setAction("rew");
            intent.putExtra("from_pending", false);
            activity.startService(intent);
        }
    }
}
