/*
 * Starts voice input for the current tab's web view when audio permission is held, and otherwise
 * asks for it.
 */
package app.browser.ui;

import android.view.View;

import app.browser.adblock.menu.SpeechInputHelper;

import com.renlario.fast.web.browser.MainBrowser;

public final class ToolsClickListener implements View.OnClickListener
{
    public final MainBrowser browser;

    public ToolsClickListener(MainBrowser browser)
    {
        this.browser = browser;
    }

    @Override
    public final void onClick(View view) {
        MainBrowser browser = this.browser;
        // Any earlier helper is dropped first, so after a denied permission speechInput is null
        // rather than a stale helper.
        if (browser.speechInput != null)
        {
            browser.speechInput = null;
        }
        final boolean audioPermission = browser.hasAudioPermission();

        if (audioPermission)
        {
            // A fresh helper is made for each click and bound to the current tab's web view.
            browser.speechInput = new SpeechInputHelper();
            browser.speechInput.showSpeechDialog(browser, browser.currentTab.customWebView);
        }
        else
        {
            browser.requestAudioPermission();
        }
    }

}
