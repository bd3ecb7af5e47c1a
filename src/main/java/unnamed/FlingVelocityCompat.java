package unnamed;

import android.view.ViewConfiguration;

/**
 * Fling velocity queries on {@link ViewConfiguration} for a given device, axis and source.
 */
public final class FlingVelocityCompat {
	/**
	 * Returns the maximum fling velocity for the given device, axis and source.
	 */
	public static int getScaledMaxFlingVelocity(ViewConfiguration configuration, int deviceId, int axis, int source) {
		// This per-device overload exists only from API 34; callers must check the version first.
		return configuration.getScaledMaximumFlingVelocity(deviceId, axis, source);
	}

	/**
	 * Returns the minimum fling velocity for the given device, axis and source.
	 */
	public static int getScaledMinFlingVelocity(ViewConfiguration configuration, int deviceId, int axis, int source) {
		// Same API 34 requirement as the maximum query.
		return configuration.getScaledMinimumFlingVelocity(deviceId, axis, source);
	}
}
