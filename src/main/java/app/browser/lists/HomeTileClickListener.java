/*
 * Handles a tap on a homepage tile. It first advances the browser's interstitial pacing
 * (showOptionsPending, optionsClickCount, lastAction), then acts on the tile's url. The add marker
 * opens the add dialog; fixed marker urls show an ad, open the store page, the downloads screen or
 * settings; a url of Addds does nothing; any other url loads in the current tab, where the pacing
 * check runs a second time. The callback must hold a MainBrowser through BrowserRefHolder.
 */
package app.browser.lists;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.browser.model.BookmarkEntry;
import app.browser.ui.BrowserRefHolder;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.SettingsB;
import com.renlario.fast.web.browser.utils.DownloadActivity;

final class HomeTileClickListener implements View.OnClickListener {

    private final HomeTileAdapter adapter;
    private final HomeTileAdapter.HomeViewHolder holder;
    private final int position;

    HomeTileClickListener(final HomeTileAdapter adapter, final HomeTileAdapter.HomeViewHolder holder, final int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // This shadows the constructor's position with the holder's current adapter position, so
        // taps after moves or removals reach the matching entry.
        final int position = holder.getAdapterPosition();
        final BookmarkEntry entry = adapter.tiles.get(position);

        // Show a pending interstitial ad, or one every few tile clicks
        final MainBrowser browser = ((BrowserRefHolder) adapter.callback).browser;
        // optionsClickCount rises by one per tap up to 4. At 4, with an ad loaded, the ad shows and the
        // counter resets to 0. With no ad loaded it stays at 4 until one is.
        if (browser.isAdLoaded() && browser.showOptionsPending) {
            browser.showInterstitialAd();
            browser.lastAction = "";
            browser.showOptionsPending = false;
        } else if (browser.isAdLoaded() && browser.optionsClickCount == 4) {
            browser.showInterstitialAd();
            // lastAction is only written in this class, never read here.
            browser.lastAction = "addHome";
            browser.optionsClickCount = 0;
        } else if (browser.optionsClickCount != 4) {
            browser.optionsClickCount = browser.optionsClickCount + 1;
        }


        if (adapter.tiles.get(position).url.equals("zzzzzzzzzzzzz")) { //handles home page tile add button
            // With edit mode off, showEditDialog opens the empty add dialog and the 0 is not read.
            adapter.showEditDialog(0);

        } else if (!adapter.tiles.get(position).url.equals("Addds")) {

            if (adapter.tiles.get(position).url.equals("aaaaaa")) {
                final BookmarkEntry entry1 = adapter.tiles.get(position);

                // The badge comes from the adapter's last ads-tile bind and is null if no such
                // bind happened.
                final ImageView badge = browser.homeTileAdapter.adBadge;
                if (badge != null) {
                    badge.setVisibility(View.GONE);
                }

                if (browser.isAdLoaded()) {
                    browser.showInterstitialAd();
                } else {
                    Toast.makeText(browser, browser.getString(R.string.no_ads_available), Toast.LENGTH_SHORT).show();
                }

            } else if (adapter.tiles.get(position).url.equals("aaaaa")) {//play store
                try {
                    // A failure to start the viewer, such as no app handling the link, is caught
                    // and reported with a toast.
                    adapter.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps")));
                } catch (Exception e) {
                    Toast.makeText(adapter.context, "Error launching Play Store or not installed!", Toast.LENGTH_LONG).show();
                }

            } else if (adapter.tiles.get(position).url.equals("aaaa")) {//download activity

                Intent i = new Intent(adapter.context, DownloadActivity.class);
                adapter.context.startActivity(i);
                // The context is cast to Activity, so the adapter must have been built with an
                // Activity for these two tiles.
                ActivityCreator.applyActivityAnimation((Activity) adapter.context);

            } else if (adapter.tiles.get(position).url.equals("aaa")) {//settings activity

                Intent i = new Intent(adapter.context, SettingsB.class);
                adapter.context.startActivity(i);
                ActivityCreator.applyActivityAnimation((Activity) adapter.context);

            } else {
                final BookmarkEntry entry1 = adapter.tiles.get(position);

                // This runs after the pacing block above, which has already cleared showOptionsPending
                // and advanced or reset optionsClickCount for this tap.
                if (browser.isAdLoaded() && browser.showOptionsPending) {
                    browser.showInterstitialAd();
                    browser.lastAction = "loadPage";
                    browser.currentTab.loadUrl(entry1.url);
                    // Returns right after the page load.
                    return;

                } else if (browser.isAdLoaded() && browser.optionsClickCount == 4) {
                    // Example: with count 3, an ad loaded and nothing pending, the pacing block
                    // raises the count to 4. This branch then shows the ad, loads the page and
                    // resets the count to 0.
                    browser.showInterstitialAd();
                    browser.lastAction = "loadPage";
                    browser.currentTab.loadUrl(entry1.url);
                    browser.optionsClickCount = 0;

                } else {

                    browser.currentTab.loadUrl(entry1.url);
                }
            }

        }
    }

}
