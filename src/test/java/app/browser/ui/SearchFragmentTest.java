/*
 * Hosts the address-bar fragment in a plain AppCompatActivity under Robolectric and drives its
 * buttons through the fragment's view fields. One test builds an address from the shortcut keys
 * and checks the intent that opens the browser. The other checks that the forward key keeps the
 * caret inside the text after the text gets shorter.
 */
package app.browser.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The address-bar fragment nothing creates, shown by a host activity. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void shortcutKeysBuildTheAddressAndSearchOpensItInTheBrowser() {
        // A bare activity is enough as host. The fragment goes into its content root and is
        // committed synchronously, so its views exist before the fields are read.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SearchFragment search = new SearchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        // Idling the main looper runs work that the fragment posts during setup, and the qr
        // button's visibility is checked only after it.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.qrButton.getVisibility());

        search.wwwButton.performClick();
        search.inputField.append("example");
        // The www key, the typed text and then the com key make up the address checked next, so
        // the order of these calls matters.
        search.comButton.performClick();
        assertEquals("www.example.com", search.inputField.getText().toString());
        assertEquals(View.VISIBLE, search.idSearchButton.getVisibility());

        // Search sends the address to MainBrowser with the action string and the scheme-prefixed
        // address as EXTRA_TEXT, as the assertions below check.
        search.idSearchButton.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MainBrowser.class.getName(), open.getComponent().getClassName());
        assertEquals("hist", open.getAction());
        assertEquals("https://www.example.com", open.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void forwardAfterTheTextGotShorterKeepsTheCaretInIt() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SearchFragment search = new SearchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        search.inputField.setText("abc");
        // Three forward presses move the caret to the end of the three characters, offset 3.
        for (int i = 0; i < 3; i++) search.forwardButton.performClick();
        search.inputField.getText().delete(2, 3); // a backspace at the end
        // After the last character is deleted the text is two long, so forward from the old offset
        // 3 must stop at 2 instead of running past the end.
        search.forwardButton.performClick();
        assertEquals(2, search.inputField.getSelectionStart());
    }
}
