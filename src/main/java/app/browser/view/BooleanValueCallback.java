/*
 * Shared WebView value callback that ignores what it receives. clearCookies passes its single
 * instance to removeAllCookies, so the removal result is dropped.
 */
package app.browser.view;

import android.webkit.ValueCallback;

public final class BooleanValueCallback implements ValueCallback {
    public static final BooleanValueCallback instance =  new BooleanValueCallback();

    @Override
    public final void onReceiveValue(Object value) {
    }
}
