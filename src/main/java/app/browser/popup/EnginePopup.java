/*
 * Builds a popup of ten search-engine rows from the engine_pop_up layout and reports a tap as a
 * fixed index through the EngineListener given at construction. The constructor wires every row to
 * this same click handler and configures the PopupWindow. onClick closes the window first and then
 * maps the tapped row's id to an index from 0 to 9. Showing the popup is left to the caller
 * through the public popupWindow field.
 */
package app.browser.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renlario.adblocker.web.browser.R;

/**
 * The search engine chooser popup UI.
 */
public class EnginePopup implements View.OnClickListener {

    public final EngineListener listener;
    public PopupWindow popupWindow;

    /**
     * Each findViewById result is used without a null check, so the inflated layout must contain
     * all ten row ids or construction throws a NullPointerException.
     */
    public EnginePopup(Context context, EngineListener listener) {
        this.listener = listener;

        View contentView = View.inflate(context, R.layout.engine_pop_up, null);

        LinearLayout googleItem = contentView.findViewById(R.id.google);
        LinearLayout startDeItem = contentView.findViewById(R.id.startDe);
        LinearLayout baiduItem = contentView.findViewById(R.id.baidu);
        LinearLayout bingItem = contentView.findViewById(R.id.bing);
        LinearLayout duckduckItem = contentView.findViewById(R.id.duckduck);
        LinearLayout searxItem = contentView.findViewById(R.id.searx);
        LinearLayout qwantItem = contentView.findViewById(R.id.qwant);
        LinearLayout ecosiaItem = contentView.findViewById(R.id.ecosia);
        // start and custom are app ids like the others; the layout must define them.
        LinearLayout startItem = contentView.findViewById(R.id.start);
        LinearLayout customItem = contentView.findViewById(R.id.custom);

        googleItem.setOnClickListener(this);
        startDeItem.setOnClickListener(this);
        baiduItem.setOnClickListener(this);
        bingItem.setOnClickListener(this);
        duckduckItem.setOnClickListener(this);
        startItem.setOnClickListener(this);
        searxItem.setOnClickListener(this);
        qwantItem.setOnClickListener(this);
        ecosiaItem.setOnClickListener(this);
        customItem.setOnClickListener(this);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popupAnimation4);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The window is dismissed before the switch, so it closes on every tap, even when the id
        // matches no case and no callback follows.
        popupWindow.dismiss();
        // Indices follow this switch, not the order in which rows are looked up: custom maps to 8
        // and ecosia to 9, even though ecosia's row is found earlier. Listeners must use this same
        // numbering.
        switch (v.getId()) {

            case R.id.google:
                listener.onEngineSelected(0);
                break;
            case R.id.startDe:
                listener.onEngineSelected(1);
                break;
            case R.id.baidu:
                listener.onEngineSelected(2);
                break;
            case R.id.bing:
                listener.onEngineSelected(3);
                break;
            case R.id.duckduck:
                listener.onEngineSelected(4);
                break;
            case R.id.start:
                listener.onEngineSelected(5);
                break;
            case R.id.searx:
                listener.onEngineSelected(6);
                break;
            case R.id.qwant:
                listener.onEngineSelected(7);
                break;
            case R.id.custom:
                listener.onEngineSelected(8);
                break;
            case R.id.ecosia:
                listener.onEngineSelected(9);
                break;
        }
    }
}
