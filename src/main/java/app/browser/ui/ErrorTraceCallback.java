package app.browser.ui;

import timber.a;

/**
 * Shared stateless instance; the result must be a b.a.a.d, or the cast throws.
 */
public final class ErrorTraceCallback implements b.a.b.k {

	public static final ErrorTraceCallback INSTANCE = new ErrorTraceCallback();

	@Override
	public final void a(Object result) {
		b.a.a.d status = (b.a.a.d) result;
		a.a("Error");
	}
}
