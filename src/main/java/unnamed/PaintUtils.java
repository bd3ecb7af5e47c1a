/*
 * Static helpers with no shared state, plus two empty constructors for the instances other classes
 * build.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.appcompat.widget.SwitchCompat;

import eu.selvebex.drivercardreader_common.ContextHolder;
import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.Settings;

/**
 * Small helpers the PDF renderers and the fine settings share. alignAndColor sets a paint's
 * alignment and prepares the next paint (sans-serif, colour).
 */
public final class PaintUtils {

    /** SingletonHolder's shared instance; it holds nothing. */
    public PaintUtils() {
    }

    /** ServiceProvider's instance, made with its context module; it keeps nothing of it. */
    public PaintUtils(ContextHolder contextModule) {
    }

    public static void alignAndColor(Paint paint, Paint.Align align, Paint next, int color) {
        // Only paint gets the alignment; typeface and colour go to next, which may be the same
        // object or another paint.
        paint.setTextAlign(align);
        next.setTypeface(Typeface.SANS_SERIF);
        next.setColor(color);
    }

    /** Appends the text and the suffix, and returns the whole text. */
    public static String appendAndBuild(String text, StringBuilder builder, String suffix) {
        // Gives the builder's whole content, including text already in it: builder "a", text "b",
        // suffix "c" gives "abc".
        return builder.append(text).append(suffix).toString();
    }

    /** Stores a fine switch of the fine settings screen, one key per FineType (SettingsHelper.isFineEnabled reads it). */
    public static void saveFineSetting(SwitchCompat fineSwitch, WorkEntry.FineType type) {
        // The key is "FINE_" plus the FineType constant name, e.g. a constant X gives "FINE_X", so
        // renaming a constant loses its stored value; apply writes asynchronously.
        Settings.prefs(AppSettings.appContext).edit().putBoolean("FINE_" + type.name(), fineSwitch.isChecked()).apply();
    }
}
