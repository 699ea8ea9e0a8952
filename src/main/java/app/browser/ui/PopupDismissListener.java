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
        // The popup is dismissed before MainBrowser.assertNotPrivate runs.
        this.window.dismiss();
        MainBrowser.assertNotPrivate(this.browser);
        throw null;
    }
}
