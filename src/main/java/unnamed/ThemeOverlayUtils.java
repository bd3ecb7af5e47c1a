package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import eu.selvebex.drivercardreader_common.R;

/**
 * Wraps a context in a ContextThemeWrapper when the view's attributes name a theme overlay.
 */
public final class ThemeOverlayUtils {
    public static final int[] THEME_CHECK_ATTRS = {
            android.R.attr.theme, R.attr.theme
    };
    public static final int[] OVERLAY_CHECK_ATTRS = {R.attr.materialThemeOverlay};

    /**
     * Same as wrapContextWithStyles with no extra overlay attributes.
     */
    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return wrapContextWithStyles(context, attrs, defStyleAttr, defStyleRes, /* themeOverlays= */ new int[0]);
    }

    public static Context wrapContextWithStyles(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            int[] themeOverlays) {
        int overlayThemeResId = 0;
        // Read with defStyleAttr and defStyleRes, so an overlay set in a default style counts too.
        TypedArray overlayAttributes = context.obtainStyledAttributes(attrs, OVERLAY_CHECK_ATTRS, defStyleAttr, defStyleRes);
        overlayThemeResId = overlayAttributes.getResourceId(0, 0);
        overlayAttributes.recycle();

        // Only wrap the context if a theme overlay is specified and the context isn't
        // already wrapped with that same overlay.
        boolean alreadyWrapped = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == overlayThemeResId;
        // With no overlay, or with a context already wrapped with this same id, the context is
        // returned as is, so repeated calls do not stack wrappers.
        if (overlayThemeResId != 0 && !alreadyWrapped) {
            ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, overlayThemeResId);

            // Apply any additional theme overlays.
            int[] themeOverlaysValues = new int[themeOverlays.length];
            if (themeOverlays.length > 0) {
                TypedArray themeOverlaysArray = context.obtainStyledAttributes(attrs, themeOverlays, defStyleAttr, defStyleRes);
                for (int i = 0; i < themeOverlays.length; i++) {
                    themeOverlaysValues[i] = themeOverlaysArray.getResourceId(i, 0);
                }
                themeOverlaysArray.recycle();
            }
            for (int themeOverlay : themeOverlaysValues) {
                if (themeOverlay != 0) {
                    wrappedContext.getTheme().applyStyle(themeOverlay, /* force= */ true);
                }
            }

            // Read from attrs alone, without the default style. This is applied with force after
            // the extra overlays, so android:theme or its fallback wins where they overlap.
            TypedArray themeAttributes = context.obtainStyledAttributes(attrs, THEME_CHECK_ATTRS);
            // android:theme should be the first choice.
            int resourceId = themeAttributes.getResourceId(0, 0);
            if (resourceId == 0) {
                resourceId = themeAttributes.getResourceId(1, 0);
            }
            themeAttributes.recycle();
            if (resourceId != 0) {
                // Apply the style from android:theme, or else from the fallback theme attribute.
                wrappedContext.getTheme().applyStyle(resourceId, /* force= */ true);
            }

            // Return the wrapped context.
            return wrappedContext;
        } else {
            // Nothing to apply, return the original context.
            return context;
        }
    }
}
