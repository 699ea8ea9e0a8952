/*
 * A click starts DeleteSiteDataActivity from the privacy fragment and then applies
 * ActivityCreator's animation to the hosting activity, just as OpenSiteDataAltClick does. The
 * clicked preference is not used.
 */
package app.web.settings.handlers;

import android.content.Intent;

import androidx.preference.Preference;

import com.renlario.adblocker.web.browser.DeleteSiteDataActivity;
import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.fragment.FragmentsPrivacy;

public final class OpenSiteDataClick implements Preference.OnPreferenceClickListener {
    public final FragmentsPrivacy fragment;

    public OpenSiteDataClick(FragmentsPrivacy privacy) {
        this.fragment = privacy;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentsPrivacy privacy = this.fragment;
        privacy.startActivity(new Intent(privacy.getActivity(), DeleteSiteDataActivity.class));
        ActivityCreator.applyActivityAnimation(privacy.getActivity());
        return false;
    }
}
