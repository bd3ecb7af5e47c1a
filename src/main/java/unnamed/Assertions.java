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
}
