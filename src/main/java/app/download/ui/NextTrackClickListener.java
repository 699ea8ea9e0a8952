/*
 * On each tap, posts a MessageEvent holding the single string "next" on the given EventBus, for
 * whichever subscriber handles it.
 */
package app.download.ui;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

/**
 * Next track click listener.
 */
public class NextTrackClickListener implements View.OnClickListener {
    public final org.greenrobot.eventbus.EventBus bus;

    public NextTrackClickListener(DownloadActivity activity, org.greenrobot.eventbus.EventBus bus) {
        this.bus = bus;
    }

    @Override
    public void onClick(View v) {
        bus.post(new DownloadActivity.MessageEvent(new String[]{"next"}));
    }
}
