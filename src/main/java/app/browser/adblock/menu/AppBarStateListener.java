/*
 * Classifies an AppBarLayout's offset as expanded, collapsed or in between, and acts only when
 * that state changes. updateState compares the new state with the stored one and updates the
 * browser when the "hide toolbar" preference is on (default true). It then stores the new state.
 */
package app.browser.adblock.menu;

import android.view.View;

import app.browser.ui.BrowserHolder;

import com.renlario.fast.web.browser.MainBrowser;
import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    public enum ExpansionState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    public ExpansionState state = ExpansionState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means expanded. An offset whose magnitude reaches the total scroll range
        // means collapsed, for example -200 with a range of 200. Anything between is IDLE.
        if (verticalOffset == 0) {
            updateState(appBarLayout, ExpansionState.EXPANDED);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            updateState(appBarLayout, ExpansionState.COLLAPSED);
        } else {
            updateState(appBarLayout, ExpansionState.IDLE);
        }
    }

    public final void updateState(AppBarLayout appBarLayout, ExpansionState expansionState) {
        if (this.state != expansionState) {
            // The cast requires the concrete listener to be a BrowserHolder; any other subclass
            // gets a ClassCastException on the first state change.
            BrowserHolder holder = (BrowserHolder) this;
            ExpansionState collapsed = ExpansionState.COLLAPSED;
            ExpansionState expanded = ExpansionState.EXPANDED;
            MainBrowser browser = holder.browser;
            if (browser.prefs.getBoolean("hide toolbar", true)) {
                // With the app bars visible, only the appBarCollapsed flag is updated; otherwise,
                // expanding switches to the "Bar" panel when the search bar is open.
                if (browser.appbarsContainer.getVisibility() == View.VISIBLE) {
                    if (expanded == expansionState) {
                        holder.browser.appBarCollapsed = false;
                    } else if (collapsed == expansionState) {
                        holder.browser.appBarCollapsed = true;
                    }
                } else if (expanded == expansionState) {
                    MainBrowser browser2 = holder.browser;
                    if (browser2.searchBarOpen) {
                        browser2.switchPanel("Bar");
                    }
                } else if (collapsed == expansionState) {
                    boolean panelOpen = holder.browser.searchBarOpen;
                }
            }
        }
        this.state = expansionState;
    }
}
