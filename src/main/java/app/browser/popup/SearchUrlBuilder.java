/*
 * Normalizes address-bar input in three tiers, checked in order. Scheme-like text passes through,
 * dotted host-like text without spaces gets a prefix, and anything else is URL-encoded onto an
 * engine prefix read from default shared preferences. createMailIntent separately maps a parsed
 * mailto link onto a send intent.
 */
package app.browser.popup;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.preference.PreferenceManager;
import android.util.Patterns;

import com.renlario.adblocker.web.browser.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns what the user typed into something a WebView can load: a URL is kept, a bare host gets
 * "https://", anything else becomes a query for the engine chosen under sp_search_engine. Blank
 * text comes back as it came, so callers that ignore blank input still see it as blank.
 */
public final class SearchUrlBuilder {
    /**
     * Query prefixes in the order of the engine chooser (menu/BrowserUtils.showSearchEngineMenu):
     * 0 Google, 1 Baidu, 2 Bing, 3 DuckDuckGo, 4 StartPage, 5 Searx, 6 Qwant, 7 Ecosia.
     */
    public static final String[] ENGINE_URLS = {
            "https://www.google.com/search?q=",
            "https://www.baidu.com/s?wd=",
            "http://www.bing.com/search?q=",
            "https://duckduckgo.com/?q=",
            "https://startpage.com/do/search?query=",
            "https://searx.me/?q=",
            "https://www.qwant.com/?q=",
            "https://www.ecosia.org/search?q="};

    private SearchUrlBuilder() {
    }

    public static String buildUrl(Context context, String input) {
        String text = input.trim();
        if (text.isEmpty()) {
            return input;
        }
        if (text.contains("://") || text.startsWith("about:") || text.startsWith("javascript:")
                || text.startsWith("mailto:") || text.startsWith("intent:") || text.startsWith("market:")
                || text.startsWith("file:") || text.startsWith("data:")) {
            return text;
        }
        if (!text.contains(" ") && text.contains(".") && Patterns.WEB_URL.matcher(text).matches()) {
            return "https://" + text;
        }
        int engine;
        try {
            // The engine index is stored as a string and defaults to '0' when unset; a value that
            // does not parse falls back to 0.
            engine = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.sp_search_engine), "0"));
        } catch (NumberFormatException e) {
            engine = 0;
        }
        // An out-of-range index, such as '9' with eight prefixes, also falls back to the first
        // entry, so the array lookup below stays in bounds.
        if (engine < 0 || engine >= ENGINE_URLS.length) {
            engine = 0;
        }
        try {
            // URLEncoder uses form encoding, so the text 'a b' is sent as 'a+b'.
            return ENGINE_URLS[engine] + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception.
            return ENGINE_URLS[engine] + text;
        }
    }

    /** A compose-mail intent filled from a mailto: link. */
    public static Intent createMailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type marks the content as an email message when the intent is
        // resolved.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        // CC is added only when the link has one, while the recipient array is always set, even if
        // getTo() returns null.
        if (mailTo.getCc() != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
        }
        return intent;
    }
}
