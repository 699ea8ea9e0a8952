package app.browser.ui;

import timber.Timber;

/**
 * Shared stateless instance; the result must be a fetch2 Error, or the cast throws.
 */
public final class ErrorTraceCallback implements com.tonyodev.fetch2core.Func {

	public static final ErrorTraceCallback INSTANCE = new ErrorTraceCallback();

	@Override
	public final void call(Object result) {
		com.tonyodev.fetch2.Error status = (com.tonyodev.fetch2.Error) result;
		Timber.d("Error");
	}
}
