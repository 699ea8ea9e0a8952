/*
 * Finishes the address bar stage of a chain of asynchronous layout inflations for the browser
 * screen. Once the layout is ready, its widgets are stored in fields of the shared MainBrowser and
 * wired to it as their click handler. Then the next layout is requested, with a
 * BrowserLayoutInitializer to finish it.
 */
package app.browser.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

public final class AddressBarInflater implements AsyncLayoutInflater.OnInflateFinishedListener
{
    public final MainBrowser browser;

    public AddressBarInflater(MainBrowser browser)
    {
        this.browser = browser;
    }

    /**
     * Bind the inflated address bar views and their click listeners,
     * then inflate the next layout asynchronously.
     */
    @Override
    public final void onInflateFinished(View view, int resid, ViewGroup parent) {
        MainBrowser browser = this.browser;
        Objects.requireNonNull(browser);
        browser.browserLayout = view.findViewById(R.id.rounded);
        browser.urlEdit = view.findViewById(R.id.editInput);
        browser.searchIcon = view.findViewById(R.id.search_image);
        browser.searchButton = view.findViewById(R.id.id_search);
        browser.cancelText = view.findViewById(R.id.text_cancel);
        browser.voiceButton = view.findViewById(R.id.qr_activity);
        browser.clearTextButton = view.findViewById(R.id.clear_text);
        // All five views share the browser as their listener, so its onClick has to tell them
        // apart by view; every lookup above must find its id, or these calls fail on null.
        browser.voiceButton.setOnClickListener(browser);
        browser.clearTextButton.setOnClickListener(browser);
        browser.searchIcon.setOnClickListener(browser);
        browser.searchButton.setOnClickListener(browser);
        browser.cancelText.setOnClickListener(browser);
        // The next layout is inflated with a null parent, which leaves attaching its root view to
        // BrowserLayoutInitializer.
        final AsyncLayoutInflater inflater = new AsyncLayoutInflater(browser);
        inflater.inflate(R.layout.new_address_bar2, null,
            new BrowserLayoutInitializer(browser));
    }

}
