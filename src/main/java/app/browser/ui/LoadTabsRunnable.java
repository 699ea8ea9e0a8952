package app.browser.ui;

import app.browser.model.IndexHolder;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.List;

/**
 * Posted task that shows the soft keyboard for the browser when it runs.
 */
public class LoadTabsRunnable implements Runnable
{
    public final MainBrowser browser;

    public LoadTabsRunnable(MainBrowser browser)
    {
        this.browser = browser;
    }

    @Override
    public void run()
    {
        List<IndexHolder> list = MainBrowser.historyEntries;
        browser.showKeyboard(browser);
    }
}
