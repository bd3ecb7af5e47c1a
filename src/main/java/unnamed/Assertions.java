/*
 * Static helpers for labels and argument checks. label starts a "label plus separator" builder
 * that concat then finishes with the value parts.
 */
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

    /** The n-th element counted from the end, 1 being the last. */
    public static Object fromEnd(java.util.List list, int n) {
        // n = 1 gives the last element. n = 0, or n greater than the size, throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - n);
    }

    /** The argument checks of the library copies: throws IllegalArgumentException with the message. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /** The builder's text followed by the two parts. */
    public static String concat(StringBuilder builder, String a, String b) {
        // The builder itself is changed. For example, "Name: " with "A" and "B" returns "Name: AB"
        // and leaves the builder holding that text.
        return builder.append(a).append(b).toString();
    }
}
