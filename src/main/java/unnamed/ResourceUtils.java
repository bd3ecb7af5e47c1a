package unnamed;

import android.content.Context;

/**
 * Label helpers shared by the PDF renderers.
 */
public final class ResourceUtils {

    /** Appends the string resource and the separator. */
    public static void appendString(Context context, int resId, StringBuilder builder, String separator) {
        builder.append(context.getString(resId)).append(separator);
    }
}
