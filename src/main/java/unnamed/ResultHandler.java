package unnamed;

import com.google.android.gms.common.api.Result;

/**
 * Base type for handlers of a {@link Result}.
 *
 * @param <R> The {@link Result} type handled.
 */
public abstract class ResultHandler<R extends Result> {

	/**
	 * Callback with no arguments; it carries no result value.
	 */
	public interface Listener {

		void onResult();
	}
}
