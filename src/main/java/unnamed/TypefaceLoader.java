/*
 * Declares three ways to create a Typeface, each given a Context. One works from a font-family
 * resource entry, one from an array of FontInfo results with a default style, and one from a
 * single resource file.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.ConcurrentHashMap;

public class TypefaceLoader {
    public Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontFiles, Resources resources, int resourceId) { throw null; }

    public Typeface createFromFontFiles(Context context, FontsContractCompat.FontInfo[] fontFiles, int defaultStyle) { throw null; }

    public TypefaceLoader() {
        new ConcurrentHashMap<>();
    }

    public Typeface createFromResourceFile(Context context, Resources resources, int resourceId, String fontName) { throw null; }
}
