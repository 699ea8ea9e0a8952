/*
 * A shared, stateless callback for a download enqueue: it casts the result to a Request and only
 * logs a success message.
 */
package app.browser.ui;

import com.tonyodev.fetch2core.Func;

import com.tonyodev.fetch2.Request;

public final class EnqueueCallback implements Func {
    public static final EnqueueCallback INSTANCE = new EnqueueCallback();

    @Override
    public final void call(Object result) {
        Request request = (Request) result;
        timber.Timber.d("Enqueue Success");
    }
}
