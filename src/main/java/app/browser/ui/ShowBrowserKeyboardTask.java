/*
 * Counterpart of HideKeyboardTask: calls showKeyboard on the browser, with the browser itself as
 * the argument.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Posted task that shows the soft keyboard for the browser when it runs.
 */
public class ShowBrowserKeyboardTask implements Runnable
{
    public final MainBrowser browser;

    public ShowBrowserKeyboardTask(MainBrowser browser)
    {
        this.browser = browser;
    }

    @Override
    public void run()
    {
        browser.showKeyboard(browser);
    }
}
