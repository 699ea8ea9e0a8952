/*
 * Once its layout is inflated asynchronously, swaps the URL bar in webContainer for the in-page
 * find bar and wires the bar's controls. Text changes go to SearchInputWatcher, the down and up
 * buttons go to the find-next and find-previous listeners, and cancel goes to
 * ClearSearchClickListener, which restores the URL bar.
 */
package app.browser.ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public final class SearchBarInflater implements AsyncLayoutInflater.OnInflateFinishedListener {

    public final MainBrowser browser;

    @Override
    public final void onInflateFinished(View view, int n, ViewGroup viewGroup) {
        MainBrowser browser = this.browser;
        Objects.requireNonNull(browser);
        RelativeLayout relativeLayout = view.findViewById(R.id.child2);
        // Stored on the browser so that ClearSearchClickListener can empty it later.
        browser.searchInput = view.findViewById(R.id.search_edit);
        ImageButton imageButton = view.findViewById(R.id.go_down);
        ImageButton imageButton2 = view.findViewById(R.id.go_up);
        ImageButton imageButton3 = view.findViewById(R.id.cancel_search);
        // The container holds one bar at a time, and searchMode records that the search bar is
        // the one shown.
        browser.webContainer.removeAllViews();
        browser.webContainer.addView(relativeLayout);
        browser.searchMode = true;
        // ShowBrowserKeyboardTask is posted to run 150 ms later on the current thread's looper.
        new Handler().postDelayed(new ShowBrowserKeyboardTask(browser), 150L);
        // The listeners are attached after the bar is shown, so they are live only once this
        // callback has run.
        browser.searchInput.addTextChangedListener(new SearchInputWatcher(browser));
        imageButton.setOnClickListener(new FindNextClickListener(browser));
        imageButton2.setOnClickListener(new FindPrevClickListener(browser));
        imageButton3.setOnClickListener(new ClearSearchClickListener(browser));
    }

    public SearchBarInflater(MainBrowser browser) {
        this.browser = browser;
    }
}
