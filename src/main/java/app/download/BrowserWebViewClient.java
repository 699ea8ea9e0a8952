/*
 * Routes a CustomWebView's navigations and page events, keeps browsing history and a list of
 * visited origins in the HistoryDao database, and asks the user about certificate errors. Every
 * URL the page navigates to goes through handleUrl: web URLs are reloaded with the view's request
 * headers, and other schemes are handed to installed apps. onPageFinished writes history unless
 * private browsing is on, opening the database and closing its helper within the same call. Page
 * start, finish and error events go to the tab listener when one has been assigned from outside.
 */
package app.download;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.webkit.WebViewClientCompat;

import app.browser.adblock.menu.BrowserTab;
import app.browser.adblock.menu.BrowserUtils;
import app.history.HistoryDao;
import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomWebView;

import java.net.URISyntaxException;

import org.jetbrains.annotations.NotNull;
import timber.Timber;

public class BrowserWebViewClient extends WebViewClientCompat {

    /**
     * This is set after construction, and every callback that uses it checks it for null first.
     */
    public BrowserTab.BrowserTabListener listener;

    public final Context context;

    public final CustomWebView webView;
    public final SharedPreferences prefs;
    public final HistoryDao historyDb;

    public BrowserWebViewClient(CustomWebView view, Context ctx) {
        this.webView = view;
        this.context = ctx;
        this.historyDb = new HistoryDao(ctx);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns true when the URL is dealt with here and the WebView must not load it itself. It
     * returns false only when an intent: URI cannot be parsed, which leaves the load to the
     * WebView.
     */
    public final boolean handleUrl(WebView view, Uri uri) {
        Timber.e(CommonUtils.concatUri("Uri =", uri));
        String url = uri.toString();
        // Any URL starting with http, such as http: and https:, is reloaded through loadUrl so
        // that the view's extra request headers are sent. Returning true stops the original load.
        if (url.startsWith("http")) {
            view.loadUrl(url, webView.getRequestHeaders());

        } else {

            Uri parsedUri = Uri.parse(url);
            PackageManager packageManager = context.getPackageManager();
            Intent browseIntent = new Intent(Intent.ACTION_VIEW).setData(parsedUri)
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            // Other schemes go first to any app that handles them as a browsable VIEW. intent:
            // URIs are parsed below only when nothing takes them as-is.
            if (browseIntent.resolveActivity(packageManager) != null) {
                context.startActivity(browseIntent);
                return true;
            }
            if (url.startsWith("intent:")) {
                try {
                    // Parsing recovers the target Intent from the URI text, including its package
                    // and extras.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector and adding the browsable category mean
                    // the intent can reach only activities whose intent filters declare them
                    // browsable. It cannot reach a class that the page names directly.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (intent.resolveActivity(context.getPackageManager()) == null) {

                        // With no matching app, the page's fallback URL loads in this WebView when
                        // one is given as an http or https URL.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (URLUtil.isNetworkUrl(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                        // When there is no usable fallback, a market: link for the intent's
                        // package is opened if some app handles it.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        if (marketIntent.resolveActivity(packageManager) != null) {
                            context.startActivity(marketIntent);
                            return true;
                        }
                        // true is returned even when nothing could open the link, so the WebView
                        // never tries to load an intent: URI.
                        return true;
                    }
                    try {
                        // A failure to start the resolved activity only shows a toast; the
                        // navigation is still reported as handled.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "Error parsing intent", Toast.LENGTH_LONG).show();
                    }
                    return true;
                } catch (URISyntaxException e) {
                    return false;
                }
            }
        }
        // Other non-web schemes that no app handles also end here as handled, so nothing loads.
        return true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageCommitVisible(@NotNull WebView view, @NotNull String url) {
        Log.d("Client", "VISIBLE");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onPageFinished(url);
        }
        // With Private_br on, every database write for this page is skipped.
        if (!prefs.getBoolean("Private_br", false)) {
            boolean found;
            this.historyDb.open(true);
            // Check whether the URL is already in the history table
            Cursor cursor;
            // The lookup uses the trimmed URL, and found tells whether recordDb already has a row
            // for it.
            if (url != null && !url.trim().isEmpty() && (cursor = this.historyDb.db.query("recordDb", new String[]{"URL"}, "URL=?",
                    new String[]{url.trim()}, null, null, null)) != null) {
                found = cursor.moveToFirst();
                cursor.close();
            } else {
                found = false;
            }
            // An existing row is deleted and a new one inserted with the current title and time,
            // so each URL keeps a single row that moves to the newest visit. A page with a blank
            // title gets no new row, so a revisit then only removes the old one.
            if (found) {
                this.historyDb.deleteRecord(url);
                String title = view.getTitle();
                long time = System.currentTimeMillis();
                if (url != null && !url.trim().isEmpty() && title != null && !title.trim().isEmpty()
                        && time >= 0L) {
                    ContentValues values = new ContentValues();
                    values.put("URL", url);
                    values.put("title", title);
                    values.put("time", time);
                    this.historyDb.db.insert("recordDb", null, values);
                }
            } else {
                String title = view.getTitle();
                long time = System.currentTimeMillis();
                if (url != null && !url.trim().isEmpty() && title != null && !title.trim().isEmpty()
                        && time >= 0L) {
                    ContentValues values = new ContentValues();
                    values.put("URL", url);
                    values.put("title", title);
                    values.put("time", time);
                    this.historyDb.db.insert("recordDb", null, values);
                }
            }
            // Each origin is added to site_permissions only the first time one of its pages
            // finishes loading, and a blank origin is never stored.
            String origin = BrowserUtils.extractOrigin(url);
            // Check whether the origin is already in the site permissions table
            found = false;
            if (!origin.trim().isEmpty()) {
                Cursor originCursor = this.historyDb.db.query("site_permissions", new String[]{"origins"}, "origins=?",
                        new String[]{origin.trim()}, null, null, null);
                if (originCursor != null) {
                    found = originCursor.moveToFirst();
                    originCursor.close();
                }
            }
            if (!found) {
                if (!origin.isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put("origins", origin);
                    this.historyDb.db.insert("site_permissions", null, values);
                }
            } else {
                Log.d("Client", "Already exist!");
            }


            // The helper is closed here, so the next page load opens the database again.
            this.historyDb.helper.close();

        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onPageStarted(url);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The listener gets the view's current URL, not failingUrl.
        if (listener != null) {
            listener.onReceivedError(view.getUrl());
        }
    }

    /**
     * HTTP error responses are not reported to the listener.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dialog is shown only while the ssl preference is on, which it is by default.
        if (prefs.getBoolean("ssl", true)) {
            int primaryError = error.getPrimaryError();
            String message;
            // Only the primary error picks the message, and any code not listed gets the generic
            // text.
            switch (primaryError) {
                case SslError.SSL_DATE_INVALID:
                    message = "\"Certificate date is invalid.\"";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "\"Certificate has expired.\"";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "\"Certificate Hostname mismatch.\"";
                    break;
                case SslError.SSL_INVALID:
                    message = "\"Certificate is invalid.\"";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "\"Certificate is not yet valid.\"";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "\"Certificate authority is not trusted.\"";
                    break;

                default:
                    message = "\"SSL Certificate error.\"";
                    break;
            }

            message = message + " - " + context.getString(R.string.dialog_content_ssl_error);

            View customLayout = View.inflate(context, R.layout.custom_alert, null);

// Build the alert dialog using builder pattern

            AlertDialog.Builder builder = new AlertDialog.Builder(context);


            final Button confirmButton = (Button) customLayout.findViewById(R.id.button_ok);
            final Button cancelButton = (Button) customLayout.findViewById(R.id.button_cancel);
            // The button ids and their roles are crossed. button_cancel is labelled Proceed anyway
            // and calls proceed, while button_ok is labelled cancel and calls cancel.
            cancelButton.setText("Proceed anyway");
            confirmButton.setText("cancel");

            final TextView title = (TextView) customLayout.findViewById(R.id.title_view);
            final TextView messageView = (TextView) customLayout.findViewById(R.id.message_view);

            title.setText("SslError Message");
            messageView.setText(message);

            builder.setView(customLayout);

            // create the alert dialog and show it
            final AlertDialog dialog = builder.create();

            // Each button dismisses the dialog before answering the handler.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    handler.cancel();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    handler.proceed();
                }
            });

            // The dialog's buttons answer the handler; super would cancel it at once.
            dialog.show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both overloads hand the URL to handleUrl, whose return value tells the WebView whether
        // to skip its own load.
        return handleUrl(view, Uri.parse(url));
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl());
    }
}
