/*
 * Finishes the toolbar stage of the browser's asynchronous inflation. It stores the toolbar
 * widgets on MainBrowser, sets the tab counter, attaches listeners and finally adds the inflated
 * child into includingLayout. Back and forward start disabled and greyed, so other code must
 * enable them. PlaceholderTask and LatePlaceholderTask are posted with delays of 150 and 300 ms,
 * so they run after this method returns, the first before the second.
 */
package app.browser.ui;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import app.browser.adblock.menu.TabFragment;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class ToolbarInflater implements AsyncLayoutInflater.OnInflateFinishedListener
{
    public final MainBrowser browser;

    public ToolbarInflater(MainBrowser browser)
    {
        this.browser = browser;
    }

    @Override
    public final void onInflateFinished(View view, int resid, ViewGroup parent) {
        MainBrowser browser = this.browser;
        Objects.requireNonNull(browser);
        // The child is looked up here but only attached at the end, after every listener is set.
        final View childLayout = view.findViewById(R.id.child);
        browser.homeIcon = view.findViewById(R.id.ic_home_white);
        browser.backButton = view.findViewById(R.id.arrow_back);
        browser.forwardButton = view.findViewById(R.id.arrow_forward);
        browser.tabsButton = view.findViewById(R.id.tab_button);
        browser.tabCountText = view.findViewById(R.id.tab_number);

        // tab counter
        final boolean privateCounter = browser.prefs.getBoolean("Private_br", false);

        // Private mode shows the size of privateTabs, otherwise the size of tabs.
        if (privateCounter)
        {
            final int secondarySize = App.privateTabs.size();
            final String secondaryText = String.valueOf(secondarySize);
            browser.tabCountText.setText(secondaryText);
        }
        else
        {
            final int primarySize = App.tabs.size();
            final String primaryText = String.valueOf(primarySize);
            browser.tabCountText.setText(primaryText);
        }

        browser.wrapBackButton = view.findViewById(R.id.ic_more_vert_white);
        final ImageView favButton = view.findViewById(R.id.star);
        // Each inflation creates a new TabFragment with the browser as its listener.
        browser.tabFragment = new TabFragment();
        browser.tabFragment.listener = browser;

        favButton.setOnClickListener(new MockActivityClickListener(browser));

        // A Handler made without a looper uses the calling thread's looper, and
        // AsyncLayoutInflater calls this method on the main thread.
        final Handler handler = new Handler();
        Runnable placeholderTask = new PlaceholderTask(browser);

        final int timerDelay = 150;
        handler.postDelayed(placeholderTask, timerDelay);

        browser.tabsButton.setOnClickListener(new TabsButtonClickListener(browser));

        browser.wrapBackButton.setOnClickListener(menuView -> browser.ShowMainMenu(menuView));

        browser.homeIcon.setOnClickListener(new ToggleBarClickListener(browser));

        browser.backButton.setOnLongClickListener(new BackLongClickListener(browser));
        browser.backButton.setEnabled(false);

        // SRC_IN fills the icon's shape with the disabled colour, matching the disabled state set
        // above.
        browser.backButton.setColorFilter(browser.getResources().getColor(R.color.disabled),
            PorterDuff.Mode.SRC_IN);

        // BackClickListener also receives the inflated toolbar view, not just the browser.
        browser.backButton.setOnClickListener(new BackClickListener(browser, view));

        browser.forwardButton.setOnLongClickListener(new ForwardLongClickListener(browser));
        browser.forwardButton.setEnabled(false);

        browser.forwardButton.setColorFilter(browser.getResources().getColor(R.color.disabled),
            PorterDuff.Mode.SRC_IN);

        browser.forwardButton.setOnClickListener(new ForwardClickListener(browser));

        final Handler handlerB = new Handler();
        Runnable lateTask = new LatePlaceholderTask(browser);
        final int toolbarDelay = 300;

        handlerB.postDelayed(lateTask, toolbarDelay);

        // Attached last and with MATCH_PARENT in both directions, the child fills includingLayout
        // already wired.
        browser.includingLayout.addView(childLayout,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
