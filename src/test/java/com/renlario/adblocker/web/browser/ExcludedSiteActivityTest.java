/*
 * Tests the screen that lists sites excluded from ad blocking: sites are added through its dialog,
 * checked in the database and on screen, then removed row by row. The small helpers drive the
 * dialog, read a list row and read back the stored domains, and the one test chains them in order.
 */
package com.renlario.adblocker.web.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryDao;
import app.state.InstanceHelper;

import com.renlario.fast.web.browser.ActivityCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Job 25: the ad-block exclusion list (list, add, remove). */
@RunWith(RobolectricTestRunner.class)
public class ExcludedSiteActivityTest {

    /**
     * Clicks the add button, types into the newest dialog's URL field and confirms. It relies on
     * the add button opening exactly one dialog, which ShadowDialog.getLatestDialog then returns.
     */
    static void add(ExcludedSiteActivity activity, String typed) {
        activity.addButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editUrl)).setText(typed);
        dialog.findViewById(R.id.button_ok).performClick();
        // Runs what the confirm click posted to the main looper, so the list and the store are
        // current before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the item view bound at an adapter position. findViewHolderForAdapterPosition gives
     * null when no holder is laid out there, so asking past the last row fails with a
     * NullPointerException.
     */
    static View row(ExcludedSiteActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.site_data_recycler);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the shared dao, reads the exclusion list and closes its helper again, so each
     * assertion reads what is in the database at that moment.
     */
    List<String> stored() {
        HistoryDao dao = InstanceHelper.instance;
        dao.open(false);
        List<String> domains = dao.getAdBlockDomains();
        dao.helper.close();
        return domains;
    }

    @Test
    public void addedSitesAreListedStoredAndRemoved() {
        ActivityCreator.sharedPreferences = null;
        // The activity is built on its own here, so the test installs the shared dao the screen
        // reads from.
        InstanceHelper.instance = new HistoryDao(RuntimeEnvironment.getApplication()); // held by MainBrowser
        ExcludedSiteActivity activity = Robolectric.buildActivity(ExcludedSiteActivity.class).setup().get();
        // With nothing stored, the empty-list view shows.
        assertEquals(View.VISIBLE, activity.noDataView.getVisibility());
        add(activity, "a.test");
        add(activity, "https://b.test/page");
        assertEquals(Arrays.asList("a.test", "b.test"), stored());
        assertEquals(View.GONE, activity.noDataView.getVisibility());
        assertEquals("b.test", ((TextView) row(activity, 1).findViewById(R.id.site_name)).getText().toString());
        // Row 0 is "a.test", so removing it leaves only "b.test" in the store.
        row(activity, 0).findViewById(R.id.delete_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b.test"), stored());
        // the row now first on screen removes its own site
        row(activity, 0).findViewById(R.id.delete_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stored().size());
        // Once the last site is gone, the empty-list view is shown again.
        assertEquals(View.VISIBLE, activity.noDataView.getVisibility());
    }
}
