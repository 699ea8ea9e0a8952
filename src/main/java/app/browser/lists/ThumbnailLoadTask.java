package app.browser.lists;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

import app.browser.adblock.menu.BrowserTab;

/**
 * Worker that reads a tab's saved thumbnail (the private file named by its tabId), then, on the
 * handler's thread, caches it under the tabId and shows it in the card's ImageView. A missing or
 * undecodable file leaves the view as it is.
 */
final class ThumbnailLoadTask implements Runnable {
    private final TabsAdapter adapter;
    private final BrowserTab tab;
    private final Handler handler;
    private final ImageView view;

    ThumbnailLoadTask(TabsAdapter adapter, BrowserTab tab, Handler handler, ImageView view) {
        this.adapter = adapter;
        this.tab = tab;
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void run() {
        final int tabId = tab.tabId;
        Bitmap bitmap = null;
        try (FileInputStream in = adapter.context.openFileInput(String.valueOf(tabId))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException ignored) {
            // no thumbnail saved for this tab yet
        }
        if (bitmap == null) {
            return;
        }
        final Bitmap thumbnail = bitmap;
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.thumbnailCache.put(tabId, thumbnail);
                view.setImageBitmap(thumbnail);
            }
        });
    }
}
