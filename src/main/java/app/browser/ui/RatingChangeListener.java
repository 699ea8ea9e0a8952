package app.browser.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;
import android.widget.Toast;

import app.util.CommonUtils;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * We use this class to listen for app store rating bar changes
 * <p>
 *     We check for rating change and if its greater than 3 and a half, then we redirect
 *     to the app's Play Store page
 * </p>
 */
public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    /**
     * The browser
     */
    public final MainBrowser browser;

    /**
     * Opens the Play Store page for ratings above 3.5 and
     * stops asking for a rating.
     *
     * @param ratingBar The rating bar
     * @param rating    The new rating
     * @param fromUser  Whether the change was made by the user
     */
    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        MainBrowser mainBrowser = this.browser;
        // Only ratings above 3.5, such as 4 or 4.5, dismiss the dialog and open the store page.
        if (rating > 3.5) {
            mainBrowser.ratingDialog.dismiss();
            try {
                // Any exception, for example when no app handles market: links, ends in a toast
                // instead of a crash.
                mainBrowser.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + mainBrowser.getPackageName())));
            }
            catch (Exception e) {
                Toast.makeText(mainBrowser.activity, "Error launching Play Store or not installed!", Toast.LENGTH_LONG).show();
            }
        }
        // This runs for every rating, including low ones, so any change stops further rating
        // prompts.
        CommonUtils.putBooleanPreference(mainBrowser.prefs, "rate", false);
    }

    public RatingChangeListener(MainBrowser mainBrowser) {
        this.browser = mainBrowser;
    }
}
