/*
 * Static helpers for the browser screens, keeping no state between calls. A view can be rendered
 * to a bitmap and stored through a MediaStore row or as a PNG in the public Pictures folder. Site
 * permissions are cleared by reading origins from a SQLite table, wiping web storage and removing
 * matching preference keys built with extractOrigin. URL strings are cut at slashes to get an
 * origin or host, or wrapped in two colored HTML spans. A search engine popup saves the chosen
 * index and shows its icon through loadSearchIcon, and a last helper resets the app bar height and
 * the toolbar scroll flags.
 */
package app.browser.adblock.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.history.HistoryDbHelper;
import app.browser.model.SiteEntry;
import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BrowserUtils {
    /**
     * Renders the view into a new ARGB_8888 bitmap as wide as the view and i pixels shorter.
     * Drawing starts at the top-left, so the bottom i pixels are cut off: a 1080x2000 view with i
     * = 150 gives a 1080x1850 bitmap. The view must already be laid out and i must be below its
     * height, because createBitmap rejects a zero or negative size. The background, or the
     * new_window_color fill when there is none, is painted first so transparent parts of the view
     * are not left empty.
     */
    @NotNull
    public static final Bitmap captureViewBitmap(@NotNull View view, int i) {
        int width = view.getWidth();
        int height = view.getHeight() - i;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            Context context = view.getContext();
            canvas.drawColor(context.getResources().getColor(R.color.new_window_color));
        }
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Copies every stored origin out of site_permissions, closes the database, wipes all
     * WebStorage data, then removes permission preferences per origin. Keys are origin + kind and
     * origin + kind + "r". Every kind that reads true is removed for each origin.
     */
    public static final void clearSitePermissions(@NotNull Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        SQLiteOpenHelper manager = new HistoryDbHelper(context);
        SQLiteDatabase db = manager.getWritableDatabase();
        ArrayList<SiteEntry> save_site_list = new ArrayList<>();
        String[] columns = {"origins"};
        Cursor cursor = db.query("site_permissions",
                columns, null, null, null, null, null);
        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
        // adds nothing and no preference is touched.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            SiteEntry site = new SiteEntry();
            site.origin = cursor.getString(0);
            save_site_list.add(site);
            cursor.moveToNext();
        }
        cursor.close();

        // The origins were copied into the list first because the cursor and the helper are closed
        // here, before the preference pass begins.
        manager.close();
        // deleteAllData clears the JavaScript storage of every origin, not only the origins listed
        // in the table.
        WebStorage.getInstance().deleteAllData();
        for (SiteEntry it : save_site_list) {
            String origin = extractOrigin(it.origin + "/");
            if (CommonUtils.getBooleanPreference(origin, "location", sp, false)) {
                // Each remove is a separate apply, which queues an asynchronous write, so the keys
                // may still be on disk for a short time after this method returns.
                sp.edit().remove(origin+"location").apply();
                sp.edit().remove(origin+"locationr").apply();
            }
            if (CommonUtils.getBooleanPreference(origin, "audio", sp, false)) {
                sp.edit().remove(origin+"audio").apply();
                sp.edit().remove(origin+"audior").apply();
            }
            if (CommonUtils.getBooleanPreference(origin, "video", sp, false)) {
                sp.edit().remove(origin+"video").apply();
                sp.edit().remove(origin+"videor").apply();
            }
            if (CommonUtils.getBooleanPreference(origin, "midi", sp, false)) {
                sp.edit().remove(origin+"midi").apply();
                sp.edit().remove(origin+"midir").apply();
            }
            if (CommonUtils.getBooleanPreference(origin, "content", sp, false)) {
                sp.edit().remove(origin+"content").apply();
                sp.edit().remove(origin+"contentr").apply();
            }

        }
    }

    @NotNull
    public static final String extractOrigin(@NotNull String url) {
        int pathStart = url.indexOf("/", 8);
        if (pathStart == -1) {
            return "";
        }
        if (url.startsWith("https://")) {
            return url.substring(0, pathStart);
        } else if (url.startsWith("http://")) {
            return url.substring(0, pathStart);
        } else {
            return "";
        }
    }


    public static String getHostFromUrl(String source, String firstSearchTarget, String secondSearchTarget, int flags) {
        if ((flags & 2) != 0) {
            firstSearchTarget = "//";
        }
        if ((flags & 4) != 0) {
            secondSearchTarget = "/";
        }

        int firstIndex = source.indexOf(firstSearchTarget);
        // The offset of 2 skips a first target that is two characters long, such as "//". When the
        // first target is absent, indexOf gives -1 and the result is read from index 1.
        int startIndex = firstIndex + 2;
        int endIndex = source.indexOf(secondSearchTarget, startIndex);
        String host;
        if (endIndex == -1) {
            String substring = source.substring(startIndex);
            host = substring;
        } else {
            String substring2 = source.substring(startIndex, endIndex);
            host = substring2;
        }
        return host;
    }

    public static String buildHighlightedDomainHtml(String domain, String firstColor, String secondColor, int flags) {
        if ((flags & 2) != 0) {
            firstColor = "000000";
        }
        if ((flags & 4) != 0) {
            secondColor = "717171";
        }
        String d = "";
        int a = domain.indexOf("/", 8);

        // With no slash after index 8, the input comes back as it is, with no markup around it.
        if (a == -1) {
            d = domain;
        } else {
            // The scheme is removed with replace, so only the host appears in the first span. A
            // URL with a path but a scheme other than http or https leaves d empty and gets an
            // empty first span.
            if (domain.startsWith("https://")) {
                String substring = domain.substring(0, a);
                d = substring.replace("https://", "");
            } else if (domain.startsWith("http://")) {
                String substring = domain.substring(0, a);
                d = substring.replace("http://", "");
            }
            // The second part keeps its leading slash.
            String secondPart = domain.substring(a); // Extract second part

            StringBuilder sb = new StringBuilder();
            sb.append("<html> <body> <span style=color:#");
            sb.append(firstColor);
            sb.append(">");
            sb.append(d);
            sb.append("</span>");
            sb.append("<span style=");
            sb.append("color:#");
            sb.append(secondColor);
            sb.append(">");
            sb.append(secondPart);
            sb.append("</span>");
            sb.append("</body>");
            sb.append("</html>");

            d = sb.toString();
        }
        return d;
    }



    /**
     * Builds and shows a modal popup list of eight search engines, anchored to view. Picking an
     * engine saves its index as a string under the sp_search_engine key and loads that engine's
     * icon, cropped to a circle, into both image views.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static final void showSearchEngineMenu(@NotNull Activity context, @NotNull View view, @NotNull ImageView imageView, @NotNull ImageView imageView2, @NotNull SharedPreferences sp) {

        // The position in this list is the index that gets stored, and the switch in the click
        // listener uses the same order. Adding or moving an engine here needs the matching change
        // in that switch.
        ArrayList<SearchEngine> engines = new ArrayList<>();
        engines.add(new SearchEngine("Google",
                "https://www.google.com/search?q=", R.drawable
                .ic_search_google));
        engines.add(new SearchEngine("Baidu",
                "https://www.baidu.com/s?wd=", R.drawable
                .ic_search_baidu));
        engines.add(new SearchEngine("Bing",
                "http://www.bing.com/search?q=", R.drawable
                .ic_search_bing));
        engines.add(new SearchEngine("DuckDuckGo",
                "https://duckduckgo.com/?q=", R.drawable
                .ic_search_duckduckgo));
        engines.add(new SearchEngine("StartPage",
                "https://startpage.com/do/search?query=", R.drawable
                .ic_search_startpage));
        engines.add(new SearchEngine("Searx",
                "https://searx.me/?q=", R.drawable
                .ic_searx));
        engines.add(new SearchEngine("Qwant",
                "https://www.qwant.com/?q=", R.drawable
                .ic_qwant));
        engines.add(new SearchEngine("Ecosia",
                "https://www.ecosia.org/search?q=", R.drawable
                .ecosia));
        // The stored value must be a decimal string; anything else makes parseInt throw. It is
        // read once, while the menu is built, and it decides which row shows the check mark.
        int selected = Integer.parseInt(sp
                .getString(context.getString(R.string
                .sp_search_engine), "0"));
        LayoutInflater inflater = LayoutInflater.from(context);
        ListPopupWindow p = new ListPopupWindow(context);
        BaseAdapter listAdapter =
                new BaseAdapter() {
                    @Override
                    @SuppressLint({"ViewHolder", "InflateParams"})
                    @NotNull
                    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
                        // A recycled row is reused as it is, and only its icon, title and check
                        // mark visibility are set again.
                        View temp = convertView;
                        if (temp == null) {
                            temp = inflater.inflate(R.layout.engine_custom, null, false);
                        }
                        RoundedImageView thumb =
                                (RoundedImageView) temp.findViewById(R.id.thumb);
                        TextView txtTitle =
                                (TextView) temp.findViewById(R.id.title);
                        ImageView check =
                                (ImageView) temp.findViewById(R.id.check);
                        thumb.setImageResource(engines.get(position).iconRes);
                        txtTitle.setText(engines.get(position).name);
                        if (position == selected) {
                            check.setVisibility(View.VISIBLE);
                        } else {
                            check.setVisibility(View.GONE);
                        }

                        if (position != 0) {
                            engines.size();
                        }
                        return temp;
                    }

                    @Override
                    public int getCount() {
                        return engines.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return engines.get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        // The id is the row position, and the click listener stores it as the
                        // engine index.
                        return i;
                    }
                };
        // The popup is dismissed first. The id is then saved with apply and read back from the
        // same preferences, so the switch sees the new value even though the disk write may not
        // have finished.
        p.setOnItemClickListener((AdapterView<?> parent, View itemView, int position, long id) -> {
            p.dismiss();
            sp.edit().putString(context.getString(R.string
                    .sp_search_engine), String.valueOf(id)).apply();
            // Cases 0 to 7 follow the engine list order. A stored index outside that range,
            // reaching the default case, leaves both icons unchanged.
            switch (Integer.parseInt(sp.getString(context.getString(R.string
                    .sp_search_engine), "0"))) {
                case 0:
                    loadSearchIcon(R.drawable
                            .ic_search_google, context,
                            imageView,
                            imageView2);
                    break;
                case 1:
                    loadSearchIcon(R.drawable
                            .ic_search_baidu, context,
                            imageView,
                            imageView2);
                    break;
                case 2:
                    loadSearchIcon(R.drawable
                            .ic_search_bing, context,
                            imageView,
                            imageView2);
                    break;
                case 3:
                    loadSearchIcon(R.drawable
                            .ic_search_duckduckgo, context,
                            imageView,
                            imageView2);
                    break;
                case 4:
                    loadSearchIcon(R.drawable
                            .ic_search_startpage, context,
                            imageView,
                            imageView2);
                    break;
                case 5:
                    loadSearchIcon(R.drawable
                            .ic_searx, context,
                            imageView,
                            imageView2);
                    break;
                case 6:
                    loadSearchIcon(R.drawable
                            .ic_qwant, context,
                            imageView,
                            imageView2);
                    break;
                case 7:
                    loadSearchIcon(R.drawable
                            .ecosia, context,
                            imageView,
                            imageView2);
                    break;
                default:
                    break;
            }
        });

        p.setBackgroundDrawable(context.getDrawable(R.drawable.crop_bag));
        // Sizes are in dp and scaled by density, so on a density of 2.0 the width is 440 px, the
        // vertical offset is -90 px and the horizontal offset is -10 px.
        p.setWidth((int) (context.getResources().getDisplayMetrics().density * 220.0F));
        p.setModal(true);
        p.setAnchorView(view);

        // The custom animation is set only on API 23 and lower; newer versions keep the default
        // popup animation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            p.setAnimationStyle(R.style.popupAnimation4);
        }

        // The negative offsets move the popup up and to the left of the anchor's lower-left
        // corner.
        p.setVerticalOffset(-(int) (context.getResources().getDisplayMetrics().density * 45.0F));
        p.setHorizontalOffset(-(int) (context.getResources().getDisplayMetrics().density * 5.0F));
        p.setAdapter(listAdapter);
        p.show();
    }


    /**
     * Inserts a MediaStore image row with display name displayName and mime type mimeType, then writes the
     * bitmap at quality 95. On any IOException the inserted row is deleted before rethrowing, so
     * no empty entry stays behind. Shows a Toast, so call from a thread with a Looper.
     */
    @NotNull
    public static final Uri saveBitmapToMediaStore(@NotNull Context context, @NotNull Bitmap bitmap, @NotNull Bitmap.CompressFormat compressFormat, @NotNull String mimeType, @NotNull String displayName) throws IOException {
        Uri uri = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", displayName);
        contentValues.put("mime_type", mimeType);
        // The relative_path column exists only from API 29, so older versions put the image in the
        // default image location.
        if (Build.VERSION.SDK_INT >= 29) {
            contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
        }
        ContentResolver contentResolver = context.getContentResolver();
        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }
            OutputStream outputStream = contentResolver.openOutputStream(uri);
            if (outputStream == null) {
                throw new IOException("Failed to open output stream.");
            }
            try {
                // The quality of 95 matters only for lossy formats such as JPEG; PNG ignores it. A
                // false return counts as a failure, so the catch below removes the row.
                if (!bitmap.compress(compressFormat, 95, outputStream)) {
                    throw new IOException("Failed to save bitmap.");
                }
            } catch (Throwable th) {
                // close the stream, keeping the failure as cause
                kotlin.io.CloseableKt.closeFinally(outputStream, th);
                throw th;
            }
            // A failed close raises an IOException, so the outer catch still deletes the row.
            kotlin.io.CloseableKt.closeFinally(outputStream, null);
            Toast.makeText(context, "Screenshot saved successfully", Toast.LENGTH_LONG).show();
            return uri;
        } catch (IOException e) {
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            throw e;
        }
    }


    /**
     * Writes fileName + ".png" into the public Pictures directory, then asks the media scanner to index
     * it. PNG is lossless, so the quality value 100 has no effect. Any exception is swallowed and
     * a partial file is deleted, so callers get no failure signal.
     */
    public static final void saveBitmapToFile(@NotNull Context context, @NotNull Bitmap bitmap, @NotNull String fileName) {
        File file = null;
        try {
            // For example, a fileName of "shot" writes shot.png directly in the Pictures
            // directory.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName + ".png");
            // createNewFile returns false when the file already exists, and the stream below then
            // truncates it, so a file with the same name is overwritten.
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The scan runs asynchronously, and the listener is called after the method has
            // returned.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, ScanCompletedListener.INSTANCE);
        } catch (Exception unused) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Flag bits 2 and 4 force the colors to 0ED60E and 000000. Bits 8 and 16 force the targets to
     * "//" and "/". The first span ends two past the first lookup, and the second span runs from
     * there to the second lookup. Non-http(s) input gets an empty first span, and input without the
     * first target comes back as it is.
     */
    public static String buildHighlightedHtml(String source, String firstColor, String secondColor,
                                              String firstSearchTarget, String secondSearchTarget, int flags) {
        if ((flags & 2) != 0) {
            firstColor = "0ED60E";
        }
        if ((flags & 4) != 0) {
            secondColor = "000000";
        }
        if ((flags & 8) != 0) {
            firstSearchTarget = "//";
        }
        if ((flags & 16) != 0) {
            secondSearchTarget = "/";
        }

        int firstIndex = source.indexOf(firstSearchTarget);
        int startIndex = firstIndex + 2;
        int endIndex = source.indexOf(secondSearchTarget, startIndex);
        
        if (firstIndex != -1) {
            String firstPart;
            if (source.startsWith("https://")) {
                firstPart = source.substring(0, startIndex);
            } else if (source.startsWith("http://")) {
                firstPart = source.substring(0, startIndex);
            } else {
                firstPart = "";
            }
            // When the second target does not follow, the second span runs to the end of the
            // string.
            String rest = endIndex == -1 ? source.substring(startIndex) : source.substring(startIndex, endIndex);

            StringBuilder sb = new StringBuilder();
            sb.append("<html> <body> <span style=color:#");
            sb.append(firstColor);
            sb.append(">");
            sb.append(firstPart);
            sb.append("</span>");
            sb.append("<span style=");
            sb.append("color:#");
            sb.append(secondColor);
            sb.append(">");
            sb.append(rest);
            sb.append("</span>");
            sb.append("</body>");

            source = sb.toString();
        }
        return source;
    }

    /**
     * Both views get the same drawable, cropped to a circle. Glide.with(context) ties the loads to
     * that context's lifecycle.
     */
    public static final void loadSearchIcon(int res, @NotNull Context context, @NotNull ImageView imageView, @NotNull ImageView imageView2) {
        Glide.with(context).load(res).apply(RequestOptions.circleCropTransform()).into(imageView);
        Glide.with(context).load(res).apply(RequestOptions.circleCropTransform()).into(imageView2);
    }

    /**
     * Sets the app bar to full width and to a height of f, passed through dpToPx. The collapsing
     * toolbar is set to fill the app bar and gets the scroll flags in i plus scroll (1) and snap
     * (16). The app bar must sit in a CoordinatorLayout and the toolbar layout in an AppBarLayout,
     * because these are the parameter types given to them.
     */
    public static final void applyToolbarLayout(@NotNull CollapsingToolbarLayout collapsingToolbarLayout, @NotNull AppBarLayout appBarLayout, int i, float f) {
        CoordinatorLayout.LayoutParams appBarParams = new CoordinatorLayout.LayoutParams(-1, (int) app.browser.view.BrowserUtils.dpToPx(collapsingToolbarLayout.getContext(), f));
        AppBarLayout.LayoutParams toolbarParams = new AppBarLayout.LayoutParams(-1, -1);
        toolbarParams.setScrollFlags(0);
        toolbarParams.setScrollFlags(i | (1 | 16));
        collapsingToolbarLayout.setLayoutParams(toolbarParams);
        appBarLayout.setLayoutParams(appBarParams);
        // requestLayout on both views makes the new parameters take effect in the next layout
        // pass.
        appBarLayout.requestLayout();
        collapsingToolbarLayout.requestLayout();
    }
}
