/*
 * Loads a tab's saved WebView state from the app's private files on whatever thread runs it, then
 * hands off to TabStateRestorer. The whole file is read into memory, unmarshalled into a Parcel
 * and read into a new Bundle that is stored in webView.savedState. The restorer is posted to the
 * given Handler whether or not a file existed, so it runs on that handler's thread and finds
 * either a Bundle or null.
 */
package app.browser.popup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;

import com.renlario.fast.web.browser.CustomView.CustomWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class TabStateLoader implements Runnable {
    public final CustomWebView webView;
    public final int tabId;
    public final Handler handler;

    public TabStateLoader(CustomWebView webView, int tabId, Handler handler) {
        this.webView = webView;
        this.tabId = tabId;
        this.handler = handler;
    }

    @Override
    public final void run() {
        timber.Timber.d("Executing started");
        // Saved tab state is a marshalled Bundle in the app's private files
        File file = webView.getContext().getFileStreamPath("tab" + tabId);
        if (file.exists()) {
            timber.Timber.d("exists");
            Parcel parcel = Parcel.obtain();
            // The file is copied in chunks of at most 1024 bytes until read returns -1 at end of
            // file.
            byte[] buffer = new byte[1024];
            FileInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new FileInputStream(file);
                out = new ByteArrayOutputStream();
                while (true) {
                    int read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                // The streams are closed here and again in finally, which covers the case where
                // reading throws.
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            byte[] data = out.toByteArray();
            if (data != null) {
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the position at the end of the data, so it is reset to 0
                // before the Bundle reads from it.
                parcel.setDataPosition(0);
                (webView.savedState = new Bundle()).readFromParcel(parcel);
                // The Parcel is recycled once the Bundle has read it.
                parcel.recycle();
            }
        }
        // Posting happens even with no file, so the restorer always runs and clears savedState.
        handler.post(new TabStateRestorer(webView));
    }
}
