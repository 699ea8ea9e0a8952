/*
 * A click starts ClearService with the fragment's context and then finishes the hosting activity,
 * which closes the settings screen. Returning false leaves the preference's default click handling
 * in place.
 */
package app.web.settings.handlers;

import android.content.Intent;

import androidx.preference.Preference;

import com.renlario.fast.web.browser.backgroungTask.ClearService;
import com.renlario.fast.web.browser.fragment.FragmentsData;

public final class ClearDataClick implements Preference.OnPreferenceClickListener {
    public final FragmentsData data;

    public ClearDataClick(FragmentsData dataManagement) {
        this.data = dataManagement;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentsData dataManagement = this.data;
        Intent intent = new Intent(dataManagement.getContext(), ClearService.class);

        //invoke the service
        dataManagement.requireActivity().startService(intent);
        // close the activity
        dataManagement.requireActivity().finish();
        return false;
    }
}
