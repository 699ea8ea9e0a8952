package app.download.ui;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

public class PlayPrevClickListener implements View.OnClickListener {
    public final org.greenrobot.eventbus.EventBus bus;


    /**
     * The activity argument is not kept; only the bus is used.
     */
    public PlayPrevClickListener(DownloadActivity activity, org.greenrobot.eventbus.EventBus bus) {

        this.bus = bus;
    }

    public void onClick(View v) {
        // Sends a "prev" event through the bus whether or not the service is running.
        bus.post(new DownloadActivity.MessageEvent(new String[]{"prev"}));
    }
}
