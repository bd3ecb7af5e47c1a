/*
 * Two static aliases of the library's interpolator constants; they refer to the same instances,
 * not copies.
 */
package unnamed;

import android.animation.TimeInterpolator;

import com.google.android.material.animation.AnimationUtils;

/**
 * The material library's standard interpolators, by the names IndicatorController reads them.
 */
public final class Interpolators {
    public static final TimeInterpolator fastOutSlowInInterpolator = AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR;
    public static final TimeInterpolator linearInterpolator = AnimationUtils.LINEAR_INTERPOLATOR;
}
