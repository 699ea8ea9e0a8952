/*
 * Moves the current tab's in-page search forward to the next match, or shows a short toast when
 * the search field is empty.
 */
package app.browser.ui;

import android.view.View;
import android.widget.Toast;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

public class FindNextClickListener implements View.OnClickListener
{
    public final MainBrowser browser;

    public FindNextClickListener(MainBrowser browser)
    {
        this.browser = browser;
    }

    @Override
    public void onClick(View view)
    {
        if (browser.searchInput.getText().toString().isEmpty())
        {
            Toast.makeText(browser, browser.getString(R.string.toast_type_something), Toast.LENGTH_SHORT).show();
        }
        else
        {
            browser.hideKeyboard(browser);
            // findNext(true) steps forward through the matches of the search already running; no
            // query is passed here.
            browser.currentTab.customWebView.findNext(true);
        }
    }
}
