/*
 * Presents an inline text-size editor: a seek bar, a percentage label, a preview message whose
 * font follows the bar, and two buttons. The pending value lives in the textSize field as a
 * decimal string. onBindViewHolder seeds it from the "textsize" preference, the bar's listener
 * updates it on every move, and the buttons either commit it or roll it back. Committing stores it
 * under "textsize" and "sp_fontSize" and sets it as the text zoom of each tab in App.tabs.
 */
package com.renlario.adblocker.web.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.browser.adblock.menu.BrowserTab;

import com.renlario.fast.web.browser.App;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class CustomTextSizePref extends Preference {
  /**
   * The pending size as a decimal string; it is parsed with Integer.parseInt and Float.parseFloat,
   * so it must hold digits whenever those calls run.
   */
  @NotNull
  public String textSize;

  @Override
  @SuppressLint({"SetTextI18n"})
  public void onBindViewHolder(@Nullable PreferenceViewHolder holder) {
    final SharedPreferences preferences = this.getSharedPreferences();
    Intrinsics.checkNotNull(holder);
    View itemView = holder.itemView;
    Intrinsics.checkNotNullExpressionValue(itemView, "holder!!.itemView");
    final SeekBar seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
    final TextView textView = (TextView) itemView.findViewById(R.id.progress);
    Intrinsics.checkNotNullExpressionValue(seekBar, "seekBar");
    // The "pro" values set here are replaced a few lines below by the "textsize" value, so that
    // value is what the bar and label finally show.
    seekBar.setProgress(preferences.getInt("pro", 0));
    Intrinsics.checkNotNullExpressionValue(textView, "textView");
    textView.setText(String.valueOf(preferences.getInt("pro", 0)));
    final Button ok = (Button) itemView.findViewById(R.id.button_ok);
    final Button cancel = (Button) itemView.findViewById(R.id.button_cancel);
    Intrinsics.checkNotNullExpressionValue(cancel, "cancel");
    Context context = this.getContext();
    // The labels are crossed over: the view held in cancel shows the ok string, and the view held
    // in ok shows the cancel string, which matches what their listeners below do.
    cancel.setText(context.getString(R.string.ok));
    Intrinsics.checkNotNullExpressionValue(ok, "ok");
    context = this.getContext();
    ok.setText(context.getString(R.string.cancel));
    TextView title = (TextView) itemView.findViewById(R.id.title_view);
    final TextView message = (TextView) itemView.findViewById(R.id.message_view);
    Intrinsics.checkNotNullExpressionValue(title, "title");
    context = this.getContext();
    title.setText(context.getString(R.string.text_size));
    // When nothing is stored the value defaults to "100", that is 100 percent.
    this.textSize = String.valueOf(preferences.getString("textsize", "100"));
    Intrinsics.checkNotNullExpressionValue(message, "message");
    // The preview font is the percentage divided by 6.5: 100 gives about 15.4 and 130 gives
    // exactly 20.
    message.setTextSize(Float.parseFloat(this.textSize) / 6.5F);
    // The label is the percent sign followed by the number, for example "%130".
    textView.setText("%" + this.textSize);
    seekBar.setProgress(Integer.parseInt(this.textSize));
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStartTrackingTouch(@NotNull SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
      }

      @Override
      public void onStopTrackingTouch(@NotNull SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
      }

      // Runs for user drags and for setProgress calls alike, because fromUser is not checked; each
      // call replaces the pending value and refreshes the preview and the label.
      @Override
      @SuppressLint({"SetTextI18n"})
      public void onProgressChanged(@NotNull SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        CustomTextSizePref pref = CustomTextSizePref.this;
        String progressText = String.valueOf(progress);
        Objects.requireNonNull(pref);
        Intrinsics.checkNotNullParameter(progressText, "<set-?>");
        pref.textSize = progressText;
        TextView label = message;
        Intrinsics.checkNotNullExpressionValue(label, "message");
        label.setTextSize(Float.parseFloat(CustomTextSizePref.this.textSize) / 6.5F);
        label = textView;
        Intrinsics.checkNotNullExpressionValue(label, "textView");
        label.setText("%" + CustomTextSizePref.this.textSize);
        seekBar.setProgress(Integer.parseInt(CustomTextSizePref.this.textSize));
      }
    });
    // Rolls back: it reads the last committed "sp_fontSize", or the pending value if none was ever
    // saved, and moves the bar there. The bar's listener then resets textSize, the preview and the
    // label to match.
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        SeekBar bar = seekBar;
        Intrinsics.checkNotNullExpressionValue(bar, "seekBar");
        SharedPreferences prefs = preferences;
        String size = CustomTextSizePref.this.textSize;
        String fontSize = prefs.getString("sp_fontSize", size);
        Intrinsics.checkNotNull(fontSize);
        Intrinsics.checkNotNullExpressionValue(fontSize, "sp.getString(\"sp_fontSize\", size)!!");
        bar.setProgress(Integer.parseInt(fontSize));
      }
    });
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Commits the pending value under both keys: "textsize" seeds this row on the next bind,
        // and "sp_fontSize" is the rollback target of the other button.
        preferences.edit().putString("textsize", CustomTextSizePref.this.textSize).apply();
        preferences.edit().putString("sp_fontSize", CustomTextSizePref.this.textSize).apply();
        int count = App.tabs.size();

        // apply the new zoom to every open tab
        for (int i = 0; i < count; ++i) {
          Object container = App.tabs.get(i);
          Intrinsics.checkNotNullExpressionValue(container, "containers[i]");
          // Each entry is cast to BrowserTab. setTextZoom takes a percentage, so "130" makes page
          // text 130% of its normal size.
          WebView webView = ((BrowserTab) container).customWebView;
          Intrinsics.checkNotNullExpressionValue(webView, "containers[i].customWebView");
          WebSettings settings = webView.getSettings();
          Intrinsics.checkNotNullExpressionValue(settings, "webView.settings");
          settings.setTextZoom(Integer.parseInt(CustomTextSizePref.this.textSize));
        }

      }
    });
  }

  public CustomTextSizePref(@NotNull Context context) {
    super(context);
    Intrinsics.checkNotNullParameter(context, "context");
    // Stays empty until the first bind loads the stored value.
    this.textSize = "";
  }
}
