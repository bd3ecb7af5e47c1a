/*
 * Thin pass-throughs to MotionUtils that resolve motion values from the context's theme.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.content.Context;

import com.google.android.material.motion.MotionUtils;

/**
 * The material library's theme motion lookups, by the names IndicatorController calls them.
 */
public final class MotionThemeUtils {

    /**
     * Gives the theme's duration for attr, or defaultDuration when the theme does not set it.
     */
    public static int resolveDuration(Context context, int attr, int defaultDuration) {
        return MotionUtils.resolveThemeDuration(context, attr, defaultDuration);
    }

    /**
     * Gives the theme's interpolator for attr, or defaultInterpolator when the theme does not set
     * it.
     */
    public static TimeInterpolator resolveInterpolator(Context context, int attr, TimeInterpolator defaultInterpolator) {
        return MotionUtils.resolveThemeInterpolator(context, attr, defaultInterpolator);
    }
}
