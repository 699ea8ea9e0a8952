/*
 * Gesture listener for a CustomWebView that forwards flings to the browser controller and turns
 * long presses into link lookups. onShowPress sets longPressEnabled and onDoubleTapEvent clears
 * it, so a long press within a double-tap sequence is ignored.
 */
package app.browser.view;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renlario.fast.web.browser.CustomView.CustomWebView;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final CustomWebView webView;
    public boolean longPressEnabled = true;

    public GestureHandler(CustomWebView webView) {
        super();
        this.webView = webView;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        this.longPressEnabled = false;
        return false;
    }

    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        webView.getBrowserController().onFling(velocityX, velocityY);
        return false;
    }

    /**
     * requestFocusNodeHref fills the message data with the pressed link's url, title and image
     * source, then sends the message to its target, which here is the web view's touchHandler.
     */
    public void onLongPress(MotionEvent e) {
        if (this.longPressEnabled) {
            Message msg = this.webView.touchHandler.obtainMessage();
            if (msg != null) {
                msg.setTarget(this.webView.touchHandler);
            }
            webView.requestFocusNodeHref(msg);
        }
    }

    public void onShowPress(MotionEvent e) {
        this.longPressEnabled = true;
    }
}
