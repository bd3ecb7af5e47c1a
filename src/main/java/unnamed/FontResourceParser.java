/*
 * Reads a font family XML resource into one of two results. parseFontFamily moves to the root tag
 * and reads the family attributes. When authority, package and query are all present it returns a
 * ProviderResult, whose FontRequest carries certificates from readCertificates. Otherwise it
 * collects each font child into a FontFile and returns a FontFileResult, or null when none were
 * found. skipSubtree discards elements the parser does not use, and each TypedArray obtained is
 * recycled once its values are copied out.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;
import androidx.core.provider.FontRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FontResourceParser {

    /**
     * Common type of the two results parseFontFamily returns; callers tell them apart by class.
     */
    public interface FontResult {
    }

    /**
     * Font to be fetched from a provider; strategy and timeoutMs hold the parsed values, 1 and 500
     * when unset, and fallbackFamily may be null.
     */
    public static final class ProviderResult implements FontResult {
        public final FontRequest request;
        public final int strategy;
        public final int timeoutMs;
        public final String fallbackFamily;

        public ProviderResult(FontRequest request, int strategy, int timeoutMs, String fallbackFamily) {
            this.request = request;
            this.strategy = strategy;
            this.timeoutMs = timeoutMs;
            this.fallbackFamily = fallbackFamily;
        }
    }

    /**
     * One font entry of a local family as parsed: weight 400, upright, ttcIndex 0 and resourceId 0
     * when those attributes are absent; fileName and variationSettings may be null.
     */
    public static final class FontFile {
        public final int ttcIndex;
        public final String variationSettings;
        public final int weight;
        public final boolean italic;
        public final int resourceId;
        public final String fileName;

        public FontFile(String fileName, int weight, boolean italic, String variationSettings,
                 int ttcIndex, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }
    }

    public static final class FontFileResult implements FontResult {
        public final FontFile[] fonts;

        public FontFileResult(FontFile[] fonts) {
            this.fonts = fonts;
        }
    }

    /**
     * Expects the parser before or at the root tag; leading non-tag events are skipped, and a
     * document with no tag at all throws. require also throws when the root tag is not
     * font-family.
     */
    public static FontResult parseFontFamily(XmlResourceParser parser, Resources resources) throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            TypedArray array = resources.obtainAttributes
                    (Xml.asAttributeSet(parser), R.styleable.FontFamily);
            String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
            String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
            String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
            // 0 when unset, which readCertificates treats as no certificates.
            int certsId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
            int strategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
            int timeoutMs = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
            String fallbackFamily = array.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);
            array.recycle();
            // All three are needed; with any one missing, for example the query absent, the family
            // is read as local fonts even if the other two are set.
            if (authority != null && providerPackage != null && query != null) {
                // A provider family's children are consumed and ignored, leaving the parser at the
                // family's end tag.
                while (parser.next() != XmlPullParser.END_TAG) {
                    skipSubtree(parser);
                }
                List<List<byte[]>> certs = readCertificates(resources, certsId);
                return new ProviderResult(new FontRequest(
                        authority, providerPackage, query, certs),
                        strategy,
                        timeoutMs,
                        fallbackFamily
                );
            } else {
                ArrayList<FontFile> fonts = new ArrayList<>();
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Text and other non-tag events between children are ignored.
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equals("font")) {
                        TypedArray fontAttrs = resources.obtainAttributes(
                                Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);
                        // Each attribute has two indices, and the app one (fontWeight, fontStyle,
                        // ttcIndex, fontVariationSettings, font) wins over the android one when it
                        // holds a value. Weight defaults to 400.
                        int weight = fontAttrs.getInt(
                                fontAttrs.hasValue(R.styleable.FontFamilyFont_fontWeight)
                                        ? R.styleable.FontFamilyFont_fontWeight
                                        : R.styleable.FontFamilyFont_android_fontWeight,
                                400
                        );
                        int styleIdx = fontAttrs.hasValue(R.styleable.FontFamilyFont_fontStyle)
                                ? R.styleable.FontFamilyFont_fontStyle
                                : R.styleable.FontFamilyFont_android_fontStyle;
                        // Only the value 1 means italic; 0, the default, and any other value mean
                        // upright.
                        boolean isItalic = 1 == fontAttrs.getInt(styleIdx,
                                0);
                        int ttcIndexIdx = fontAttrs.hasValue(
                                R.styleable.FontFamilyFont_ttcIndex)
                                ? R.styleable.FontFamilyFont_ttcIndex
                                : R.styleable.FontFamilyFont_android_ttcIndex;
                        int variationSettingsIdx = fontAttrs.hasValue(
                                R.styleable.FontFamilyFont_fontVariationSettings)
                                ? R.styleable.FontFamilyFont_fontVariationSettings
                                : R.styleable.FontFamilyFont_android_fontVariationSettings;
                        String variationSettings = fontAttrs.getString(
                                variationSettingsIdx);
                        int ttcIndex = fontAttrs.getInt(ttcIndexIdx, 0);
                        int resourceIdx = fontAttrs.hasValue(
                                R.styleable.FontFamilyFont_font)
                                ? R.styleable.FontFamilyFont_font
                                : R.styleable.FontFamilyFont_android_font;
                        // The same attribute is read twice: as a resource id, 0 when it is not a
                        // reference, and as a string for fileName.
                        int resourceId = fontAttrs.getResourceId(
                                resourceIdx, 0);
                        String filename = fontAttrs.getString(resourceIdx);
                        // Recycled as soon as the values are copied out, so each font tag's array
                        // is released before the next one is obtained.
                        fontAttrs.recycle();
                        // Skips anything nested inside the font tag so the outer loop resumes at
                        // the next sibling.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            skipSubtree(parser);
                        }
                        fonts.add(new FontFile(filename,
                                weight, isItalic, variationSettings, ttcIndex, resourceId));
                    } else {
                        // Child elements other than font are skipped whole, with their content.
                        skipSubtree(parser);
                    }
                }
                // A family with no font children yields null rather than an empty result.
                if (fonts.isEmpty()) {
                    return null;
                }
                return new FontFileResult(fonts.toArray(new FontFile[0]));
            }
        } else {
            skipSubtree(parser);
            return null;
        }
    }

    /**
     * Accepts two layouts: an array whose first entry is a reference, read as a list of string
     * arrays each giving one certificate set, or a plain string array giving a single set. Each
     * string is Base64-decoded, and Base64.decode throws IllegalArgumentException on malformed
     * input. Example: two references to one-string arrays give two lists of one byte array each.
     * ID_NULL or an empty array gives an empty list.
     */
    public static List<List<byte[]>> readCertificates(Resources resources, int certificatesId) {
        if (certificatesId == Resources.ID_NULL) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(certificatesId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }

            List<List<byte[]>> result = new ArrayList<>();
            // a reference entry means the array holds further certificate arrays
            if (TypedArrayCompat.getType(typedArray, 0) == TypedValue.TYPE_REFERENCE) {
                // The type of entry 0 alone chooses the layout; later entries are read as resource
                // ids whatever their own type.
                for (int i = 0; i < typedArray.length(); i++) {
                    int certificatesArrayResId = typedArray.getResourceId(i, 0);
                    // An entry with no resource id adds no list.
                    if (certificatesArrayResId == 0) {
                        continue;
                    }
                    String[] stringArray = resources.getStringArray(certificatesArrayResId);
                    List<byte[]> certificateList = new ArrayList<>();
                    for (String stringArrayItem : stringArray) {
                        certificateList.add(Base64.decode(stringArrayItem, Base64.DEFAULT));
                    }
                    result.add(certificateList);
                }
            } else {
                String[] stringArray = resources.getStringArray(certificatesId);
                List<byte[]> certificateList = new ArrayList<>();
                for (String stringArrayItem : stringArray) {
                    certificateList.add(Base64.decode(stringArrayItem, Base64.DEFAULT));
                }
                result.add(certificateList);
            }
            return result;
        } finally {
            // Runs on every exit, including both early returns and decode failures.
            typedArray.recycle();
        }
    }

    /**
     * Must be called with the current event on a START_TAG; depth 1 counts that open tag. Example
     * for <a><b/></a> started at <a>: <b> raises depth to 2, its end lowers it to 1, </a> to 0,
     * and the parser stops on </a>.
     */
    public static void skipSubtree(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Thin wrapper returning TypedArray.getType, the TypedValue type of the entry at index.
     */
    public static final class TypedArrayCompat {
        public static int getType(TypedArray typedArray, int index) {
            return typedArray.getType(index);
        }
    }
}
