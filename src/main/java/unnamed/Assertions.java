package unnamed;

import android.content.Context;

/**
 * Label helpers shared by the PDF renderers.
 */
public final class Assertions {

    /** A builder starting with the string resource and the separator, for the value to follow. */
    public static StringBuilder label(Context context, int resId, String separator) {
        return new StringBuilder(context.getString(resId)).append(separator);
    }

    /** The same as label (DriverActivityRenderer's name). */
    public static StringBuilder labelBuilder(Context context, int resId, String separator) {
        return label(context, resId, separator);
    }

    /** The element at index (ActivityListAdapter's week slots). */
    public static Object elementAt(java.util.List list, int index) {
        return list.get(index);
    }

    /** The same as label (WorktimePdfRenderer's name). */
    public static StringBuilder startLabel(Context context, int resId, String separator) {
        return label(context, resId, separator);
    }
}
