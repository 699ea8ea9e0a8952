/*
 * Static helpers for browser housekeeping and display. They save bitmaps to app storage, wipe the
 * cache directory, cookies and the saved-tab table, convert dp to pixels, build download names and
 * format byte counts. Each method works only on its own arguments.
 */
package app.browser.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;

import app.history.HistoryDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class BrowserUtils {
    public static SharedPreferences preferences;

    /**
     * Writes the bitmap as PNG into app-private storage and returns true; any exception returns
     * false. The quality value 100 has no effect, because PNG is lossless.
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        try {
            // Private mode replaces any existing file with the same name.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the cache directory's contents and then the directory itself. A failure is only
     * logged, and the delete stops at the first entry that cannot be removed.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursively(dir);
            }
        } catch (Exception e) {
            Log.w("browser", "Error clearing cache");
        }

    }

    /**
     * Flushes cookies to storage first and then clears them all asynchronously. Callers are not
     * told when the removal has finished.
     */
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.flush();
        cookieManager.removeAllCookies(BooleanValueCallback.instance);

    }

    /**
     * Deletes depth-first, so every child goes before its parent. It returns false as soon as one
     * child fails and leaves the rest in place. Otherwise it returns the result of deleting dir
     * itself, which also handles a plain file.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();

            boolean success;
            for (int childIndex = 0; childIndex < children.length; ++childIndex) {
                String child = children[childIndex];
                success = deleteRecursively(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Deletes every row of saveRestoreTab but keeps the table, then closes the helper.
     */
    public static void clearHistoryDatabase(Context context) {
        SQLiteOpenHelper dbHandler = new HistoryDbHelper(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        db.execSQL("DELETE FROM saveRestoreTab");
        dbHandler.close();
    }

    /**
     * Multiplies by the display density, so 16 dp on a density-2.0 screen gives 32 px.
     */
    public static float dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px =  (dp * metrics.density);
        return px;
    }

    public static String buildDownloadFileName(String url) {
        String PATTERN = "yyyy-MM-dd_HH-mm-ss";
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
        String currentDate = format.format(new Date());
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        Objects.requireNonNull(host);
        return host.replace("www.", "").trim().replace(".", "_").trim() + "_" + currentDate.trim();

    }

    /**
     * For 1536 bytes, KB is 1.5, so the result is 1.5KB. For exactly 1024 bytes, KB is 1.0, which
     * is not above 1, so the result is 1024B. Zero or negative input returns the bare number with
     * no unit. The pattern keeps at most two decimals.
     */
    public static String formatFileSize(long bytes) {
        long B = bytes;
        double KB = B / 1024.0;
        double MB = KB / 1024.0;
        double GB = MB / 1024.0;
        String df = ".##";
        DecimalFormat decimalFormat = new DecimalFormat(df);
        // The largest unit is tested first, so a size over one gigabyte is shown in GB and one over
        // a megabyte in MB.
        return GB > 1.0D ? decimalFormat.format(GB) + "GB" : (MB > 1.0D ? decimalFormat.format(MB) + "MB" : (KB > 1.0D ? decimalFormat.format(KB) + "KB" : (bytes <= 0L ? String.valueOf(B) : decimalFormat.format(B) + "B")));

    }

    /**
     * Scales to fit inside width by height while keeping the aspect ratio. For example, a 200x100
     * bitmap fitted into 100x100 gets a scale of 0.5 and comes out 100x50.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Matrix scaleMatrix = new Matrix();

        RectF src = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());

        RectF dest = new RectF(0.0F, 0.0F, width, height);
        scaleMatrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
    }

    /**
     * Uses the same thresholds as formatFileSize but returns only the number, and anything up to
     * 1024 bytes returns 0. For example, 3145728 bytes returns 3.0.
     */
    public static double sizeInLargestUnit(long bytes) {
        double KB = bytes / 1024.0;
        double MB = KB / 1024.0;
        double GB = MB / 1024.0;
        double size;
        if (GB > 1.0D) {
            size = GB;
        } else if (MB > 1.0D) {
            size = MB;
        } else if (KB > 1.0D) {
            size = KB;
        } else {
            size = 0.0D;
        }

        return size;
    }

}
