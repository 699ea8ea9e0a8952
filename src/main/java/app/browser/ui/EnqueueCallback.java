package app.browser.ui;

import app.browser.model.IndexHolder;
import com.tonyodev.fetch2core.Func;

import com.renlario.fast.web.browser.MainBrowser;
import com.tonyodev.fetch2.Request;

import java.util.List;

/**
 * Expects every result to be a fetch2 Request; any other type throws ClassCastException on the
 * cast.
 */
public final class EnqueueCallback implements Func {
    public static final EnqueueCallback INSTANCE = new EnqueueCallback();

    @Override
    public final void call(Object result) {
        Request request = (Request) result;
        List<IndexHolder> entries = MainBrowser.historyEntries;
        timber.Timber.d("Enqueue Success");
    }
}
