/*
 * Receives a WebView value callback result, casts it to Boolean and logs it only when it is true;
 * the tab argument is ignored.
 */
package app.browser.adblock.menu;

import android.webkit.ValueCallback;

public class BooleanCallback implements ValueCallback {

    public BooleanCallback(BrowserTab tab) {
    }

    @Override
    public void onReceiveValue(Object value) {
        // A null value would fail when unboxed in the if test below.
        Boolean result = (Boolean) value;
        if (result) {
            timber.Timber.d(result + "");
        }
    }
}
