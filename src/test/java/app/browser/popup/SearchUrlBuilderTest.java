/*
 * Pins how SearchUrlBuilder.buildUrl turns address bar input into a URL to load. Input with a
 * scheme is kept after trimming, a dotted host gets https in front, and anything else becomes a
 * search query on the engine whose index is stored in shared preferences. The engine helper writes
 * that index under the sp_search_engine key, so the next buildUrl call reads it.
 */
package app.browser.popup;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.renlario.adblocker.web.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the address bar loads: a URL as typed, a bare host over https, anything else as a search. */
@RunWith(RobolectricTestRunner.class)
public class SearchUrlBuilderTest {

    /**
     * Robolectric gives each test a fresh application and preferences, so an engine chosen in one
     * test does not carry into the next.
     */
    final Context context = RuntimeEnvironment.getApplication();

    void engine(String index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.sp_search_engine), index).commit();
    }

    @Test
    public void urlsAndHostsAreLoadedNotSearched() {
        // Surrounding spaces are trimmed, and a URL with a scheme comes back unchanged, query
        // string included.
        assertEquals("http://example.com/a?b=1", SearchUrlBuilder.buildUrl(context, " http://example.com/a?b=1 "));
        assertEquals("https://example.com", SearchUrlBuilder.buildUrl(context, "example.com"));
        // A host with a path still counts as an address and only gains the https prefix.
        assertEquals("https://www.example.org/path", SearchUrlBuilder.buildUrl(context, "www.example.org/path"));
        assertEquals("about:blank", SearchUrlBuilder.buildUrl(context, "about:blank"));
    }

    @Test
    public void wordsAreSearchedWithTheChosenEngine() {
        assertEquals("https://www.google.com/search?q=example", SearchUrlBuilder.buildUrl(context, "example"));
        // A space makes the input a search even though it ends in a host; the query is
        // form-encoded, so the space becomes + and the ampersand %26.
        assertEquals("https://www.google.com/search?q=cats+%26+dogs.com", SearchUrlBuilder.buildUrl(context, "cats & dogs.com"));
        engine("2");
        // Index 2 chooses another engine, whose search URL keeps plain http.
        assertEquals("http://www.bing.com/search?q=cats", SearchUrlBuilder.buildUrl(context, "cats"));
        engine("7");
        assertEquals("https://www.ecosia.org/search?q=cats", SearchUrlBuilder.buildUrl(context, "cats"));
        // an unknown engine falls back to the first one
        engine("12");
        assertEquals("https://www.google.com/search?q=cats", SearchUrlBuilder.buildUrl(context, "cats"));
    }
}
