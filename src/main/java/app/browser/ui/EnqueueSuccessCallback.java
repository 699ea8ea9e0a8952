/*
 * Stateless fetch2 enqueue callback shared through INSTANCE that only logs success; the result
 * must be a fetch2 Request, or the cast throws.
 */
package app.browser.ui;

import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;

import timber.Timber;

public final class EnqueueSuccessCallback implements Func {
	public static final EnqueueSuccessCallback INSTANCE;

	static {
		INSTANCE = new EnqueueSuccessCallback();
	}

	public EnqueueSuccessCallback() {
	}

	@Override
	public final void call(Object result) {
		Request request = (Request) result;
		Timber.d("Enqueue Success");
	}
}
