package app.browser.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.renlario.fast.web.browser.MainBrowser;

public class PopupDismissListener implements View.OnClickListener {
    public final MainBrowser browser;
    public final PopupWindow window;

    public PopupDismissListener(MainBrowser mainBrowser, PopupWindow popupWindow) {
        this.browser = mainBrowser;
        this.window = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // The popup is dismissed before the tab panel switches between normal and private mode.
        this.window.dismiss();
        this.browser.tabFragment.animateModeSwitch();
    }
}
