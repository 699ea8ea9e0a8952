package app.browser.adblock.menu;

import android.webkit.ValueCallback;

/**
 * Logs the received value only when it is true. The value must be a non-null Boolean, or the cast
 * or the unboxing throws.
 */
public class BooleanCallback implements ValueCallback {

    public BooleanCallback(BrowserTab tab) {
    }

    @Override
    public void onReceiveValue(Object uriResult) {
        Boolean uResult = (Boolean) uriResult;
        if (uResult) {
            timber.Timber.d(uResult + "");
        }
    }
}
