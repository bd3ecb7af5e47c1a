/*
 * Fills word placeholders in string resources and fetches styled resource text.
 */
package unnamed;

import android.content.Context;

/**
 * Texts of the about dialog. Their placeholders are words like "#VERSION#", not format arguments,
 * so a translation may put them anywhere.
 */
public final class ResourceStrings {

    public static String getFormattedString(Context context, int resId, String placeholder, String value) {
        // replace fills every occurrence: "Files: #COUNT#" with "3" gives "Files: 3"; a missing
        // placeholder leaves the text unchanged.
        return context.getString(resId).replace(placeholder, value);
    }

    /** Keeps the styling of the resource text. */
    public static CharSequence getString(Context context, int resId) {
        // getText keeps spans, which getString would drop.
        return context.getText(resId);
    }
}
