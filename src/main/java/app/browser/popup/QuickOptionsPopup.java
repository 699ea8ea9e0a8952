/*
 * Shows a full-width strip of nine page-action buttons and turns each tap into a numeric code
 * passed to handleQuickOption on the browser reached through actionHandler. The constructor wires
 * every button to this class's onClick and configures a transparent, focusable PopupWindow.
 * onClick dismisses the window before dispatching. The constructor does not set actionHandler, so
 * it must be assigned a BrowserCallbackHolder before the first tap.
 */
package app.browser.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import app.browser.ui.BrowserCallbackHolder;

import com.renlario.adblocker.web.browser.R;

/**
 * The quick options popup UI.
 */
public class QuickOptionsPopup implements View.OnClickListener {

    public final PopupWindow popupWindow;
    /**
     * Declared as QuickOptionsListener but cast to BrowserCallbackHolder on every click. A null
     * value causes a NullPointerException, and any other implementation causes a
     * ClassCastException.
     */
    public QuickOptionsListener actionHandler;
    /**
     * Unlike the other seven buttons, these two are kept in public fields, so they remain
     * reachable after construction.
     */
    public AppCompatImageView fullScreenButton;
    public AppCompatImageView desktopSwitchButton;

    public QuickOptionsPopup(Context context) {

        View contentView = View.inflate(context, R.layout.quick_options_pop2, null);

        ImageView savePageButton = contentView.findViewById(R.id.save_page);
        ImageView savePdfButton = contentView.findViewById(R.id.save_pdf);
        ImageView findOnPageButton = contentView.findViewById(R.id.find_on_page);
        ImageView translateButton = contentView.findViewById(R.id.translate);
        ImageView addToHomeButton = contentView.findViewById(R.id.add_to_home);
        ImageView addToBookButton = contentView.findViewById(R.id.add_to_book);
        ImageView snapshotButton = contentView.findViewById(R.id.snapshot);

        fullScreenButton = contentView.findViewById(R.id.full_screen);
        fullScreenButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        desktopSwitchButton = contentView.findViewById(R.id.desk_top_swtch);
        desktopSwitchButton.setOnClickListener(this);
        savePageButton.setOnClickListener(this);
        savePdfButton.setOnClickListener(this);
        findOnPageButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);
        addToHomeButton.setOnClickListener(this);
        addToBookButton.setOnClickListener(this);

        // The width fills the available space, and the height wraps the single button row.
        popupWindow = new PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        popupWindow.setAnimationStyle(R.style.quick_popup_animation);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        popupWindow.dismiss();

        // The codes are save_page 0, save_pdf 1, find_on_page 2, translate 3, add_to_home 4,
        // add_to_book 5, desk_top_swtch 6, snapshot 7, and full_screen 8. The case order differs
        // from these numbers, so match by id, not by position, when adding an action.
        switch (v.getId()) {

            case R.id.save_pdf:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(1);
                break;

            case R.id.save_page:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(0);
                break;

            case R.id.find_on_page:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(2);
                break;

            case R.id.translate:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(3);
                break;

            case R.id.add_to_home:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(4);
                break;

            case R.id.add_to_book:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(5);
                break;

            case R.id.desk_top_swtch:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(6);
                break;

            case R.id.snapshot:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(7);
                break;

            case R.id.full_screen:
                ((BrowserCallbackHolder)actionHandler).browser.handleQuickOption(8);
                break;
            default:
                break;
        }
    }

    /**
     * Declares no methods; its only use here is as the declared type of actionHandler.
     */
    public interface QuickOptionsListener {

    }
}
