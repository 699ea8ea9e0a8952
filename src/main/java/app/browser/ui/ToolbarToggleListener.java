/*
 * Leaves full-screen mode on click, and does nothing unless browser.fullScreenMode is set. It
 * clears the flag, hides the exit button, expands the app bar with animation, expands the bottom
 * panel and restores a 50dp bottom margin on swipeContainer.
 */
package app.browser.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.renlario.fast.web.browser.MainBrowser;

import app.browser.view.BrowserUtils;
import app.download.ui.ViewAnimations;

public class ToolbarToggleListener implements View.OnClickListener {
    public final MainBrowser browser;

    public ToolbarToggleListener(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        if (browser.fullScreenMode) {
            browser.fullScreenMode = false;
            browser.exitFullScreenButton.setVisibility(View.GONE);
            browser.appBar.setExpanded(true, true);
            ViewAnimations.expandHeight(browser.bottomPanel);
            // The cast requires swipeContainer to sit directly in a CoordinatorLayout.
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) browser.swipeContainer.getLayoutParams();
            layoutParams.bottomMargin = (int) BrowserUtils.dpToPx(browser.getApplicationContext(), 50.0f);
            browser.swipeContainer.setLayoutParams(layoutParams);
            // hide toolbar defaults to true. Only when it is explicitly false is 61dp of bottom
            // padding added; otherwise the padding is left as it was.
            if (!browser.prefs.getBoolean("hide toolbar", true))
                browser.swipeContainer.setPadding(0, 0, 0, (int) BrowserUtils.dpToPx(browser.getApplicationContext(), 61.0f));
        }
    }
}
