package app.download.ui;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

public class PlayPrevClickListener implements View.OnClickListener {
    public final org.greenrobot.eventbus.EventBus controller;


    /**
     * The activity argument is not kept; only the controller is used.
     */
    public PlayPrevClickListener(DownloadActivity activity, org.greenrobot.eventbus.EventBus controller) {

        this.controller = controller;
    }

    public void onClick(View v) {
        org.greenrobot.eventbus.EventBus bus = this.controller;
        // Sends a "prev" event through the controller whether or not the service is running.
        bus.post(new DownloadActivity.MessageEvent(new String[]{"prev"}));
    }
}
