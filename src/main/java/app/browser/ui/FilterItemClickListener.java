/*
 * Opens a tapped suggestion in the current tab, returns the browser to its "Bar" panel, and then
 * hides the keyboard after a short delay.
 */
package app.browser.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class FilterItemClickListener implements AdapterView.OnItemClickListener {
    public final MainBrowser browser;

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MainBrowser browser = this.browser;
        Objects.requireNonNull(browser);
        // The URL is read from the row's filter_url text rather than from the adapter at position,
        // so it is exactly what the row displays.
        View urlView = view.findViewById(R.id.filter_url);
        String url = ((TextView) urlView).getText().toString();
        browser.currentTab.loadUrl(url);
        browser.switchPanel("Bar");
        // The Handler uses the looper of the clicking thread. SuggestionHideKeyboardTask runs 150 ms
        // after the load starts and the panel switches to "Bar".
        Handler handler = new Handler();
        SuggestionHideKeyboardTask hideKeyboardTask = new SuggestionHideKeyboardTask(browser);
        handler.postDelayed(hideKeyboardTask, 150L);
    }

    public FilterItemClickListener(MainBrowser browser) {
        this.browser = browser;
    }
}
