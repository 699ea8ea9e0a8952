/*
 * Click handler that resumes playback through the music service. When the service's running flag
 * is set, it sends a play action with the from_pending extra set to true. Otherwise it only tells
 * the user to pick a song.
 */
package app.download.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renlario.adblocker.web.browser.MusicPlayerService;
import com.renlario.fast.web.browser.utils.DownloadActivity;

public class PlayMusicClickListener implements View.OnClickListener {
    public final DownloadActivity activity;

    public PlayMusicClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (MusicPlayerService.isServiceRunning) {
            Intent activityIntent = new Intent(this.activity, MusicPlayerService.class);
            activityIntent.setAction("play");
            activityIntent.putExtra("from_pending", true);
            this.activity.startService(activityIntent);
        } else {
            Toast.makeText(this.activity, "Please select a song first", Toast.LENGTH_SHORT).show();
        }
    }
}
