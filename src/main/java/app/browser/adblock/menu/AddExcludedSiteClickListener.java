/*
 * Adds the typed text as an ad-block exception domain, then refreshes the activity's list of
 * excluded sites. onClick rejects empty input, reduces the input to a host and checks
 * ad_block_table for that host. It deletes any match and inserts the host again, so the table ends
 * with one row for it. It then reloads every domain from the data manager into
 * activity.excludedSites, rebuilds the shared sites list, hands it to the adapter, closes the
 * database helper and dismisses the dialog. The database is opened with open(true) before the
 * query and closed only after the reload.
 */
package app.browser.adblock.menu;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.history.HistoryDao;
import app.browser.lists.SiteDataAdapter;
import app.browser.model.SiteItem;
import app.browser.popup.SearchUrlBuilder;

import com.renlario.adblocker.web.browser.ExcludedSiteActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class AddExcludedSiteClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditText input;
    public final ExcludedSiteActivity activity;
    /**
     * List shared with the activity's adapter; it is cleared and refilled in place, so the adapter
     * keeps the same list object.
     */
    public final ArrayList sites;

    public AddExcludedSiteClickListener(ExcludedSiteActivity excludedSiteActivity, EditText editText, ArrayList arrayList, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = excludedSiteActivity;
        this.input = editText;
        this.sites = arrayList;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String url = this.input.getText().toString();
        boolean isEmpty = false;
        boolean exists = false;
        // Only a zero-length string counts as empty; input made only of spaces goes on to the
        // lookup.
        if (url.length() == 0) {
            isEmpty = true;
        }
        if (isEmpty) {
            Toast.makeText(this.activity, "Please type something", Toast.LENGTH_SHORT).show();
            return;
        }
        ExcludedSiteActivity.getDataManager(this.activity).open(true);
        HistoryDao monitor = ExcludedSiteActivity.getDataManager(this.activity);
        // The input is passed through buildUrl and then reduced to its host. The same
        // derivation is repeated before both the delete and the insert.
        String builtUrl = SearchUrlBuilder.buildUrl(this.activity, url);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(builtUrl, "SearchUrlBuilder.buildUrl(activity, url)");
        String domain = BrowserUtils.getHostFromUrl(builtUrl, null, null, 6);
        Objects.requireNonNull(monitor);
        // A blank host skips the lookup and leaves exists false, so nothing is deleted.
        if (!domain.trim().isEmpty()) {
            Cursor cursor = monitor.db.query("ad_block_table", new String[]{"col_ad_block_exception_domain"},
                    "col_ad_block_exception_domain=?", new String[]{domain.trim()}, null, null, null);
            if (cursor != null) {
                // moveToFirst is true when at least one row matches; for example, one stored copy
                // of the host gives exists true.
                exists = cursor.moveToFirst();
                cursor.close();
            }
        }
        // An existing entry is removed first so the domain is stored only once
        if (exists) {
            HistoryDao monitor2 = ExcludedSiteActivity.getDataManager(this.activity);
            String builtUrl2 = SearchUrlBuilder.buildUrl(this.activity, url);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(builtUrl2, "SearchUrlBuilder.buildUrl(activity, url)");
            monitor2.deleteAdBlockDomain(BrowserUtils.getHostFromUrl(builtUrl2, null, null, 6));
        }
        HistoryDao monitor3 = ExcludedSiteActivity.getDataManager(this.activity);
        String builtUrl3 = SearchUrlBuilder.buildUrl(this.activity, url);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(builtUrl3, "SearchUrlBuilder.buildUrl(activity, url)");
        String newDomain = BrowserUtils.getHostFromUrl(builtUrl3, null, null, 6);
        Objects.requireNonNull(monitor3);
        // An empty host is not inserted, but the list is still reloaded and the dialog dismissed.
        if (!newDomain.isEmpty()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("col_ad_block_exception_domain", newDomain);
            monitor3.db.insert("ad_block_table", null, contentValues);
        }
        ExcludedSiteActivity excludedSiteActivity = this.activity;
        // The list is read back from the table rather than appended locally, so it shows what is
        // stored, including the row just inserted.
        List<String> adBlockDomains = ExcludedSiteActivity.getDataManager(excludedSiteActivity).getAdBlockDomains();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(adBlockDomains, "getDataManager(activity).getAdBlockDomains()");
        excludedSiteActivity.excludedSites = adBlockDomains;
        if (!this.sites.isEmpty()) {
            this.sites.clear();
        }
        ExcludedSiteActivity excludedSiteActivity2 = this.activity;
        List list = excludedSiteActivity2.excludedSites;
        if (list != null) {
            for (Object entry : list) {
                this.sites.add(new SiteItem((String) entry, ""));
            }
            SiteDataAdapter siteDataAdapter = excludedSiteActivity2.siteDataAdapter;
            if (siteDataAdapter != null) {
                siteDataAdapter.setContainers(this.sites);
                // Closing the helper here, after getAdBlockDomains and setContainers, ends the
                // session opened with open(true) at the start of onClick.
                ExcludedSiteActivity.getDataManager(this.activity).helper.close();
                SiteDataAdapter siteDataAdapter2 = this.activity.siteDataAdapter;
                if (siteDataAdapter2 != null) {
                    siteDataAdapter2.notifyDataSetChanged();
                    // The empty state is updated after the adapter is notified, so it matches the
                    // refilled list; on any path that throws below, the dialog stays open.
                    this.activity.updateEmptyState();
                    this.dialog.dismiss();
                    return;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
                throw null;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("siteDataAdapter");
            throw null;
        }
        // Reached only when activity.excludedSites is null after the reload; it throws, and the
        // adapter and dialog are left untouched.
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("list");
        throw null;
    }
}
