package unnamed;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Theme attribute lookups of the material library, by the names DriverCardUtils calls them.
 */
public final class ThemeAttrs {

    /** The attribute's value in the context's theme, or null when the theme does not set it. */
    public static TypedValue resolve(Context context, int attr) {
        return MaterialAttributes.resolve(context, attr);
    }

    /** The attribute's value; throws naming the component when the theme does not set it. */
    public static TypedValue resolveNamed(Context context, int attr, String componentName) {
        return MaterialAttributes.resolveTypedValueOrThrow(context, attr, componentName);
    }
}
