/*
 * Receives the result of starting safe browsing and only logs whether it started; one shared
 * instance serves every caller.
 */
package app.browser.ui;

import android.webkit.ValueCallback;

import timber.Timber;

public final class SafeBrowsingCallback implements ValueCallback {
    public static final SafeBrowsingCallback instance = new SafeBrowsingCallback();

    @Override
    public final void onReceiveValue(Object started) {
        // The value is cast to Boolean, so any other type would throw ClassCastException.
        if (((Boolean) started).booleanValue()) {
            Timber.d("safe browsing started");
        } else {
            Timber.d("safe browsing failed to init");
        }
    }

}
