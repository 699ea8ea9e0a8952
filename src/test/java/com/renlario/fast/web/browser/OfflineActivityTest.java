/*
 * Checks the Offline pages screen over files in the app's external Documents directory, where
 * savedPage writes zero-filled archives of a chosen size. Rows show the file name and a size
 * string. A long press opens a dialog whose layouts open the page in a private new tab, delete it,
 * or clear every page after a confirmation. A tap sends a "hist" intent to open the file in the
 * current tab and finishes the screen.
 */
package com.renlario.fast.web.browser;

import static com.renlario.fast.web.browser.HistoryActivityTest.answerYes;
import static com.renlario.fast.web.browser.HistoryActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renlario.adblocker.web.browser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Job 18: the Offline pages screen over the pages "save page" writes. */
@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HistoryActivityTest.closeAll();
    }

    /** Plays the WebView's part of "save page": an archive named after the page title. */
    File savedPage(String name, int size) throws Exception {
        // Only the name and length matter to the screen, so the content is just zero bytes of the
        // requested size.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    OfflineActivity open(Intent intent) throws InterruptedException {
        OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    String rowText(OfflineActivity activity, int position, int id) {
        // Builds row views straight from the adapter so no layout pass is needed to read them.
        View row = activity.offlineList.getAdapter().getView(position, null, activity.offlineList);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void longPress(OfflineActivity activity, int position) {
        // Calls the listener directly with a null view and id 0, so the screen must act on the
        // position alone.
        activity.offlineList.getOnItemLongClickListener().onItemLongClick(activity.offlineList, null, position, 0);
        assertTrue(activity.dialog.isShowing());
    }

    @Test
    public void menuOpensSavedPagesWhichOpenPrivatelyAndAreDeleted() throws Exception {
        // 3 * 1024 * 1024 bytes shows as "3.00MB", which fixes both the 1024 base and the two
        // decimals.
        File page = savedPage("Example page.mht", 3 * 1024 * 1024);
        MainBrowser browser = HistoryActivityTest.browser(null);
        Intent intent = HistoryActivityTest.menuRow(browser, R.id.offline_nav);
        assertEquals(OfflineActivity.class.getName(), intent.getComponent().getClassName());

        OfflineActivity activity = open(intent);
        assertEquals(View.VISIBLE, activity.offlineList.getVisibility());
        assertEquals("Example page.mht", rowText(activity, 0, R.id.off_title));
        assertEquals("3.00MB", rowText(activity, 0, R.id.off_time));

        longPress(activity, 0);
        activity.newTabOpenInLayout.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("file://" + page.getAbsolutePath(), open.getStringExtra(Intent.EXTRA_TEXT));
        // The default is false, so only an explicit true passes: saved pages open privately,
        // unlike bookmarks, which write false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Private_br", false));

        longPress(activity, 0);
        activity.deleteLayout.performClick();
        assertFalse(page.exists());
        assertEquals(View.GONE, activity.offlineList.getVisibility());
        assertEquals(View.VISIBLE, activity.noPagesText.getVisibility());
    }

    @Test
    public void tapOpensThePageInTheCurrentTab() throws Exception {
        File page = savedPage("A.mht", 1536);
        OfflineActivity activity = open(null);
        // 1536 / 1024 = 1.5, shown as "1.50KB"; a size below one megabyte uses the KB unit.
        assertEquals("1.50KB", rowText(activity, 0, R.id.off_time));
        activity.offlineList.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("hist", open.getAction());
        assertEquals("file://" + page.getAbsolutePath(), open.getStringExtra(Intent.EXTRA_TEXT));
        // A tap hands the page to the browser and closes this screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Answering "No" to the clear-all confirmation leaves both files; a second attempt answered
     * Yes deletes both and shows the empty image.
     */
    @Test
    public void clearAllDeletesEveryPageOnlyAfterYes() throws Exception {
        File a = savedPage("A.mht", 10);
        File b = savedPage("B.mht", 20);
        OfflineActivity activity = open(null);
        assertEquals(2, activity.offlineList.getCount());
        longPress(activity, 0);
        activity.clearAllLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_ok).performClick(); // "No"
        assertTrue(a.exists() && b.exists());
        longPress(activity, 1);
        activity.clearAllLayout.performClick();
        // Confirms clear-all with the shared helper that clicks the dialog's Yes button.
        answerYes();
        assertFalse(a.exists() || b.exists());
        assertEquals(View.VISIBLE, activity.noPagesImage.getVisibility());
    }
}
