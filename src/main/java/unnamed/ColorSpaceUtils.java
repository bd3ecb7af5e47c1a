/*
 * Each thread sees its own array, which starts as null until that thread sets one.
 */
package unnamed;

/**
 * The per-thread scratch array that DriverCardUtils' copies of androidx.core's ColorUtils code
 * fill (the library keeps its own private).
 */
public final class ColorSpaceUtils {
    public static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();
}
