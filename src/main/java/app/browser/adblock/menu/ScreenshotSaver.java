/*
 * The capture and the save run on whatever thread calls run. Only the toast is posted to the
 * handler, so it is shown on the handler's looper.
 */
package app.browser.adblock.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Captures a view, saves it as a PNG under the given name, then posts a toast through the handler
 * that says whether it was saved.
 */
public final class ScreenshotSaver implements Runnable {
    public final View view;
    /**
     * Held in a Ref wrapper and read inside run, so the name in effect when run executes is the
     * one used.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef<String> fileName;
    public final Handler handler;

    public ScreenshotSaver(View view, kotlin.jvm.internal.Ref.ObjectRef<String> fileName, Handler handler) {
        this.view = view;
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (Looper.myLooper() == null) {
            // A thread without a Looper gets one prepared here; the check prevents a second
            // prepare, which Looper.prepare does not allow.
            Looper.prepare();
        }
        String message = "Screenshot saved successfully";
        try {
            Bitmap bitmap = BrowserUtils.captureViewBitmap(this.view, 0);
            // API 29 and above save through MediaStore as image/png; older versions write a file
            // through saveBitmapToFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                View view = this.view;
                Context context = view.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "content.context");
                BrowserUtils.saveBitmapToMediaStore(context, bitmap, Bitmap.CompressFormat.PNG, "image/png", this.fileName.element);
            } else {
                View view2 = this.view;
                Context context2 = view2.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context2, "content.context");
                BrowserUtils.saveBitmapToFile(context2, bitmap, this.fileName.element);
            }
            timber.Timber.d("Executing started");
        } catch (Exception e) {
            timber.Timber.e(e, "Screenshot not saved");
            message = "Screenshot not saved";
        }
        final View view3 = this.view;
        final String shown = message;
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(view3.getContext(), shown, Toast.LENGTH_LONG).show();
                timber.Timber.d("Finished executing");
            }
        });
    }
}
