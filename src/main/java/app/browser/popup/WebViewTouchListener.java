/*
 * Passes each touch on a CustomWebView to its gestureDetector without consuming it.
 */
package app.browser.popup;

import android.view.MotionEvent;
import android.view.View;

import com.renlario.fast.web.browser.CustomView.CustomWebView;

public final class WebViewTouchListener implements View.OnTouchListener {
    public final CustomWebView webView;

    public WebViewTouchListener(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        webView.gestureDetector.onTouchEvent(event);
        // Returning false leaves the event to the view's own touch handling.
        return false;
    }
}
