/*
 * Builds label text piece by piece in a caller's StringBuilder.
 */
package unnamed;

import android.content.Context;

/**
 * Label helpers shared by the PDF renderers.
 */
public final class ResourceUtils {

    /** Appends the string resource and the separator. */
    public static void appendString(Context context, int resId, StringBuilder builder, String separator) {
        // Each helper writes the separator after the item, so a run of calls leaves a trailing
        // separator. For example, appendValue(5, b, "; ") then appendTo("x", b, "; ") gives "5; x;
        // ".
        builder.append(context.getString(resId)).append(separator);
    }

    /** Appends the text and the separator. */
    public static void appendTo(String text, StringBuilder builder, String separator) {
        builder.append(text).append(separator);
    }

    /** Appends the number and the separator. */
    public static void appendValue(int value, StringBuilder builder, String separator) {
        builder.append(value).append(separator);
    }
}
