package app.browser.ui;

import timber.Timber;

/**
 * Shared stateless instance; the result must be a fetch2 Error, or the cast throws.
 */
public final class ErrorLogCallback implements com.tonyodev.fetch2core.Func {

	public static final ErrorLogCallback INSTANCE = new ErrorLogCallback();

	@Override
	public final void call(Object result) {
		com.tonyodev.fetch2.Error status = (com.tonyodev.fetch2.Error) result;
		Timber.d("Error");
	}
}
