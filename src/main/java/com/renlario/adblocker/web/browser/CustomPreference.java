/*
 * Binds a checkbox row that turns ad blocking on or off and keeps three places in step: the
 * preference stored under this preference's key, the saved AdblockSettings and the live
 * AdblockEngine. onBindViewHolder shows the stored value and installs a change listener that
 * writes all three each time the box is toggled. A key that was never written reads as true, so
 * blocking starts enabled.
 */
package com.renlario.adblocker.web.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class CustomPreference extends Preference {
  /**
   * Holds the checkbox of the latest bound row; each bind replaces it, and it is null until the
   * first bind.
   */
  @Nullable
  public AppCompatCheckBox checkBox;

  @Override
  @SuppressLint({"BinaryOperationInTimber"})
  public void onBindViewHolder(@Nullable PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    Intrinsics.checkNotNull(holder);
    this.checkBox = (AppCompatCheckBox) holder.itemView.findViewById(R.id.switch_pref);
    View prefButton = holder.itemView.findViewById(R.id.custom_pref_button);
    Intrinsics.checkNotNullExpressionValue(prefButton,
        "holder.itemView.findView\u2026(R.id.custom_pref_button)");
    LinearLayout layout = (LinearLayout) prefButton;
    CheckBox box = this.checkBox;
    Intrinsics.checkNotNull(box);
    SharedPreferences preferences = this.getSharedPreferences();
    box.setChecked(preferences.getBoolean(this.getKey(), true));
    box = this.checkBox;
    Intrinsics.checkNotNull(box);
    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = CustomPreference.this.getSharedPreferences();
        String key = CustomPreference.this.getKey();
        // apply updates the in-memory preferences at once, so the engine read at the end of this
        // listener already sees isChecked.
        prefs.edit().putBoolean(key, isChecked).apply();
        AdblockHelper helper = AdblockHelper.get();
        Intrinsics.checkNotNullExpressionValue(helper, "AdblockHelper.get()");
        AdblockSettingsStorage storage = helper.getStorage();
        AdblockSettings settings = storage.load();
        // If no settings were saved yet, the defaults for this context are used so the enabled
        // flag can still be stored.
        if (settings == null) {
          Context context = CustomPreference.this.getContext();
          settings = AdblockSettingsStorage.getDefaultSettings(context);
        }

        Intrinsics.checkNotNull(settings);
        settings.setAdblockEnabled(isChecked);
        storage.save(settings);
        helper = AdblockHelper.get();
        Intrinsics.checkNotNullExpressionValue(helper, "AdblockHelper.get()");
        AdblockEngineProvider provider = helper.getProvider();
        Intrinsics.checkNotNullExpressionValue(provider, "AdblockHelper.get().provider");
        AdblockEngine engine = provider.getEngine();
        Intrinsics.checkNotNullExpressionValue(engine, "AdblockHelper.get().provider.engine");
        // The engine takes its state from the preference just written rather than from isChecked
        // directly; both hold the same value here, so unchecking writes false and disables the
        // engine.
        engine.setEnabled(CustomPreference.this.getSharedPreferences()
            .getBoolean(CustomPreference.this.getKey(), true));
      }
    });
  }

  public CustomPreference(@Nullable Context context) {
    super(context);
  }
}
