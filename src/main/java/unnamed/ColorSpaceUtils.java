package unnamed;

import androidx.core.graphics.ColorUtils;

/**
 * The colour helpers that DriverCardUtils' copies of androidx.core's ColorUtils code call: the
 * per-thread scratch array those copies fill, and the conversions, which go to the library.
 */
public final class ColorSpaceUtils {
    public static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();

    public static int xyzToColor(double x, double y, double z) {
        return ColorUtils.XYZToColor(x, y, z);
    }

    public static int setAlphaComponent(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int compositeColors(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }
}
