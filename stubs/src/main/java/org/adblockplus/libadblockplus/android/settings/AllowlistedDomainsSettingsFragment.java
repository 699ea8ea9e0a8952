/*
 * Stand-in for org.adblockplus.libadblockplus.android.settings.AllowlistedDomainsSettingsFragment of
 * the Adblock Plus Android library (libadblockplus-android-settings), written for this project: a
 * plain androidx preference screen listing the allowlisted domains, with a row to add one (the host
 * checks it through its Listener) and removal of a domain on tap.
 */
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import org.adblockplus.libadblockplus.android.AdblockEngine;

import java.util.List;
import java.util.Locale;

/**
 * Builds its screen in onCreatePreferences from settings loaded there, then redraws the domain
 * rows with showDomains after every change. Typed text is trimmed and lower-cased, then dropped
 * unless a listener is attached and isValidDomain accepts it. A domain already in the list is not
 * added again, but the rows are still redrawn. Adding or removing pushes the whole list to the
 * engine under the provider's lock first, then saves the settings, which also tells the listener.
 */
public class AllowlistedDomainsSettingsFragment
    extends BaseSettingsFragment<AllowlistedDomainsSettingsFragment.Listener> {

  public static final String KEY_ADD_DOMAIN = "fragment_adblock_settings_add_allowlisted_domain_key";
  public static final String KEY_DOMAINS = "fragment_adblock_settings_allowlisted_domains_key";

  public interface Listener extends BaseSettingsFragment.Listener {
    boolean isValidDomain(AllowlistedDomainsSettingsFragment fragment, String domain, AdblockSettings settings);
  }

  private PreferenceCategory domainsCategory;

  public static AllowlistedDomainsSettingsFragment newInstance() {
    return new AllowlistedDomainsSettingsFragment();
  }

  @Override
  protected Class<Listener> getListenerClass() {
    return Listener.class;
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    loadSettings();
    final Context context = getPreferenceManager().getContext();
    final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

    final Preference addPreference = new Preference(context);
    addPreference.setKey(KEY_ADD_DOMAIN);
    addPreference.setPersistent(false);
    addPreference.setTitle("Add domain");
    addPreference.setSummary("Ads are not blocked on allowlisted domains");
    addPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        showAddDialog();
        return true;
      }
    });
    screen.addPreference(addPreference);

    domainsCategory = new PreferenceCategory(context);
    domainsCategory.setKey(KEY_DOMAINS);
    domainsCategory.setPersistent(false);
    domainsCategory.setTitle("Allowlisted domains");
    screen.addPreference(domainsCategory);

    setPreferenceScreen(screen);
    showDomains();
  }

  private void showDomains() {
    domainsCategory.removeAll();
    final Context context = getPreferenceManager().getContext();
    final List<String> domains = settings.getAllowlistedDomains();
    if (domains.isEmpty()) {
      final Preference empty = new Preference(context);
      empty.setPersistent(false);
      empty.setSelectable(false);
      empty.setTitle("No allowlisted domains");
      domainsCategory.addPreference(empty);
      return;
    }
    for (final String domain : domains) {
      final Preference row = new Preference(context);
      row.setPersistent(false);
      row.setTitle(domain);
      row.setSummary("Tap to remove");
      row.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          showRemoveDialog(domain);
          return true;
        }
      });
      domainsCategory.addPreference(row);
    }
  }

  private void showAddDialog() {
    final EditText input = new EditText(requireContext());
    input.setSingleLine(true);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    input.setHint("example.com");
    new AlertDialog.Builder(requireContext())
        .setTitle("Add domain")
        .setView(input)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            addDomain(input.getText().toString());
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  private void showRemoveDialog(final String domain) {
    new AlertDialog.Builder(requireContext())
        .setTitle(domain)
        .setMessage("Remove this domain from the allowlist?")
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            removeDomain(domain);
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  private void addDomain(String text) {
    final String domain = text == null ? null : text.trim().toLowerCase(Locale.ROOT);
    if (listener == null || !listener.isValidDomain(this, domain, settings)) {
      return;
    }
    if (!settings.getAllowlistedDomains().contains(domain)) {
      settings.getAllowlistedDomains().add(domain);
      applyToEngine();
      saveSettings();
    }
    showDomains();
  }

  private void removeDomain(String domain) {
    if (listener == null) {
      return;
    }
    settings.getAllowlistedDomains().remove(domain);
    applyToEngine();
    saveSettings();
    showDomains();
  }

  private void applyToEngine() {
    final AdblockEngine engine = provider.lockEngine();
    if (engine != null) {
      try {
        engine.setAllowlistedDomains(settings.getAllowlistedDomains());
      } finally {
        provider.unlockEngine();
      }
    }
  }
}
