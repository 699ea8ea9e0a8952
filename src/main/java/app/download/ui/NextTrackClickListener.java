package app.download.ui;

import android.view.View;

import com.renlario.fast.web.browser.utils.DownloadActivity;

/**
 * Next track click listener.
 */
public class NextTrackClickListener implements View.OnClickListener {
    public final t.b.a.c bus;

    /**
     * The activity argument is not kept; only the bus is stored.
     */
    public NextTrackClickListener(DownloadActivity activity, t.b.a.c bus) {
        this.bus = bus;
    }

    @Override
    public void onClick(View v) {
        // The event carries the single command string "next".
        bus.f(new DownloadActivity.MessageEvent(new String[]{"next"}));
    }
}
