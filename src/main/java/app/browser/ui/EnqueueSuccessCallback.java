package app.browser.ui;

import com.tonyodev.fetch2.Request;

import timber.a;

/**
 * Shared stateless instance; the result must be a Request, or the cast throws.
 */
public final class EnqueueSuccessCallback implements b.a.b.k {
	public static final EnqueueSuccessCallback INSTANCE;

	static {
		INSTANCE = new EnqueueSuccessCallback();
	}

	public EnqueueSuccessCallback() {
	}

	@Override
	public final void a(Object result) {
		Request request = (Request) result;
		a.a("Enqueue Success");
	}
}
