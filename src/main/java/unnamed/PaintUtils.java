package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.appcompat.widget.SwitchCompat;

import eu.selvebex.drivercardreader_common.SettingsHelper;

/**
 * Small helpers the PDF renderers and the fine settings share. alignAndPrepare sets a paint's
 * alignment and prepares the next paint (sans-serif, colour).
 */
public final class PaintUtils {

    public static void alignAndPrepare(Paint paint, Paint.Align align, Paint next, int color) {
        paint.setTextAlign(align);
        next.setTypeface(Typeface.SANS_SERIF);
        next.setColor(color);
    }

    /** The same as alignAndPrepare (DriverActivityRenderer's name). */
    public static void alignAndColor(Paint paint, Paint.Align align, Paint next, int color) {
        alignAndPrepare(paint, align, next, color);
    }

    /** The same as alignAndPrepare (WorktimePdfRenderer's name). */
    public static void configure(Paint paint, Paint.Align align, Paint next, int color) {
        alignAndPrepare(paint, align, next, color);
    }

    /** Appends the text and the suffix, and returns the whole text. */
    public static String appendAndBuild(String text, StringBuilder builder, String suffix) {
        return builder.append(text).append(suffix).toString();
    }

    /** Stores a fine switch of the fine settings screen. */
    public static void saveFineSetting(SwitchCompat fineSwitch, WorkEntry.FineType type) {
        SettingsHelper.saveFineSetting(fineSwitch, type);
    }
}
