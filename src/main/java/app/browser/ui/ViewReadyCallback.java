/*
 * Finishes asynchronous inflation of the browser layout. When the view is ready, it hides the
 * progress bar, adds the view's root to rootLayout so that it fills it, and then lets MainBrowser
 * bind its views.
 */
package app.browser.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.renlario.fast.web.browser.MainBrowser;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public final class ViewReadyCallback implements AsyncLayoutInflater.OnInflateFinishedListener {
    public final MainBrowser browser;
    public final ProgressBar progressBar;
    public final Bundle state;

    public ViewReadyCallback(MainBrowser browser, ProgressBar progressBar, Bundle state) {
        this.browser = browser;
        this.progressBar = progressBar;
        this.state = state;
    }

    @Override
    public final void onInflateFinished(View view, int viewType, ViewGroup parent) {
        View rootView = view.getRootView();
        progressBar.setVisibility(View.GONE);
        // -1 for both sizes is MATCH_PARENT, so the inflated layout fills rootLayout.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(-1, -1);
        browser.rootLayout.addView(rootView, layoutParams);
        // bindViews runs only after the view has been attached to rootLayout.
        browser.bindViews(view);
    }
}
