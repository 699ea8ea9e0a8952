package app.browser.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.renlario.fast.web.browser.MainBrowser;

import app.browser.view.DisplayUtils;

/**
 * Brings the toolbar back when it is hidden; a click while it is shown does nothing.
 */
public class ToolbarToggleListener implements View.OnClickListener {
    public final MainBrowser browser;

    public ToolbarToggleListener(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        if (browser.toolbarHidden) {
            browser.toolbarHidden = false;
            browser.bottomBar.setVisibility(View.GONE);
            browser.appBar.d(true, true, true);
            n.v.m_2.x(browser.scrollDelegate);
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) browser.contentLayout.getLayoutParams();
            // dpToPx scales by screen density, and the cast truncates: 50dp at density 2.0 is
            // 100px.
            layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(browser.getApplicationContext(), 50.0f);
            browser.contentLayout.setLayoutParams(layoutParams);
            // Extra bottom padding of 61dp applies only when "hide toolbar" is explicitly false;
            // the default is true.
            if (!browser.prefs.getBoolean("hide toolbar", true))
                browser.contentLayout.setPadding(0, 0, 0, (int) DisplayUtils.dpToPx(browser.getApplicationContext(), 61.0f));
        }
    }
}
