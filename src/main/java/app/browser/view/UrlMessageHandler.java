/*
 * Handles the link-lookup message on the handler's thread and passes its url to the browser
 * controller's long-press handler. The url is null when the bundle holds none.
 */
package app.browser.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlario.fast.web.browser.CustomView.CustomWebView;

public class UrlMessageHandler extends Handler {
    public final CustomWebView webView;

    public UrlMessageHandler(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Bundle bundle = message.getData();
        String url = bundle.getString("url");
        webView.getBrowserController().onLinkLongPressed(url);
    }
}
