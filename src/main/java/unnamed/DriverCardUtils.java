/*
 * Static helpers shared across the app: colour math (sRGB to CIE XYZ luminance, lightness to
 * colour), locale and language choice, finding a recording date inside a card-download file name,
 * little-endian and zlib byte helpers, a reader for a binary table directory, an append-only log
 * file, permission and app-op checks, and theme colour lookup. State lives in static fields such
 * as isWatch, hasCnGoogle, displayMetrics and logWriter. These fields are filled lazily on first
 * use and no method here clears them. The log, archive and metrics helpers read
 * AppSettings.appContext, so it must be set before they run. All log file access goes through
 * logLock.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import eu.selvebex.drivercardreader_common.R;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.LocaleList;
import android.os.RemoteException;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.resources.MaterialAttributes;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.ParamValue;
import eu.selvebex.drivercardreader_common.Settings;

/**
 * Instances hold only a kind code read by toString. The OnCompleteListener callback does nothing.
 */
public class DriverCardUtils implements OnCompleteListener {
    /**
     * Tri-state cache: null until isWearDevice first queries the package manager.
     */
    public static Boolean isWatch;
    /**
     * Filled once by getDisplayMetrics and then reused.
     */
    public static DisplayMetrics displayMetrics;
    public static Boolean isLegacyDevice;
    public static DriverCardUtils instance;
    /**
     * Opened lazily by openLogWriter. Every read and write of it happens while holding logLock.
     */
    public static OutputStreamWriter logWriter;
    public static final DriverCardUtils unit;
    public static final DriverCardUtils secondInstance;
    public static final Object logLock = new Object();
    /**
     * Patterns are tried in the listed order, and the first in-range hit wins, so the
     * four-digit-year form is tried before the two-digit one.
     */
    public static final String[] dddDateFormats = new String[]{"yyyyMMdd_HHmm", "yyMMdd_HHmm"};
    public static final String[] tgdDateFormats = new String[]{"yyyyMMdd_HHmm", "yyMMdd_HHmm"};
    public static final String[] c1bDateFormats = new String[]{"yyMMddHHmm"};
    public static final String[] esmDateFormats = new String[]{"yyyyMMddHHmmss", "yyMMddHHmmss",
            "yyyyMMddHHmm"};
    /**
     * Applied to the whole file name once separators and extensions are stripped, so a pattern
     * must match the entire remainder. The longer patterns are tried first.
     */
    public static final String[] genericDateFormats = new String[]{"yyyyMMddHHmmss", "yyyyMMddHHmm",
            "yyMMddHHmmss", "yyMMddHHmm", "yyyyMMdd", "yyMMdd"};
    public static final float[][] xyzToRgbMatrix = new float[][]{
            {0.401288F, 0.650173F, -0.051461F},
            {-0.250268F, 1.204414F, 0.045854F},
            {-0.002079F, 0.048952F, 0.953127F},
    };
    public static final float[][] rgbToXyzMatrix = new float[][]{
            {1.8620678F, -1.0112547F, 0.14918678F},
            {0.38752654F, 0.62144744F, -0.00897398F},
            {-0.0158415F, -0.03412294F, 1.0499644F},
    };
    /**
     * Scales the normalised XYZ triple in lightnessToColor. Equal fractions of these values give a
     * neutral grey.
     */
    public static final float[] whitePointD65 = {95.047F, 100.0F, 108.883F};
    public static Boolean isCnLocale;
    public static Boolean hasCnGoogle;
    public static final float[][] xyzFromRgbMatrix = new float[][]{
            {0.41233894F, 0.35762063F, 0.18051042F},
            {0.2126F, 0.7152F, 0.0722F},
            {0.01932141F, 0.11916382F, 0.9503448F},
    };
    /**
     * Fixed at construction. Kind 7 changes what toString returns.
     */
    public final int kind;
    public static final int[] emptyIntArray = {};
    public static final Object[] emptyObjectArray = {};
    /**
     * Two-letter language codes. The first entry is the fallback returned by getSystemLanguage.
     */
    public static final String[] supportedLanguages = {
            "en", "de", "fr", "it", "es", "hu", "ro", "pl", "lv", "pt",
            "ru", "tr", "cs", "et", "bg", "hr", "nl", "el", "lt", "sl",
            "uk", "da", "fi", "nb", "sr", "sk", "sv"
    };

    public DriverCardUtils(int kind) {
        this.kind = kind;
    }

    /**
     * Maps a lightness on a 0 to 100 scale to an opaque colour by building XYZ and converting it
     * with ColorUtils. For lightness 50: f = 66/116 ≈ 0.569 and y = f³ ≈ 0.184. x and z equal y,
     * so XYZ ≈ (17.5, 18.4, 20.1), which is a mid grey.
     */
    public static int lightnessToColor(float lightness) {
        // The ends of the range are clamped: below 1 gives black and above 99 gives white, with no
        // XYZ conversion.
        if (lightness < 1.0F) {
            return Color.BLACK;
        }
        if (lightness > 99.0F) {
            return Color.WHITE;
        }
        float f = (lightness + 16.0F) / 116.0F;
        // Above 8 the cube of f is used; at or below 8 a linear division is used instead.
        float y = lightness > 8.0F ? f * f * f : lightness / 903.2963F;
        float fCube = f * f * f;
        // x and z share one branch on fCube, so both always come out equal to each other.
        boolean fitsCube = fCube > 0.008856452F;
        float x = fitsCube ? fCube : (f * 116.0F - 16.0F) / 903.2963F;
        float z = fitsCube ? fCube : (f * 116.0F - 16.0F) / 903.2963F;
        return ColorUtils.XYZToColor(
                x * whitePointD65[0],
                y * whitePointD65[1],
                z * whitePointD65[2]);
    }

    /**
     * Converts the colour to XYZ in a per-thread scratch array, which avoids allocating on each
     * call. It returns true when relative luminance Y exceeds half. Example: 0x808080 has a
     * channel of 0.502, linearised to ≈0.216, so Y ≈ 0.216 and the answer is false. Pure yellow
     * gives 0.2126 + 0.7152 ≈ 0.93, so the answer is true. Alpha is ignored except for the
     * all-zero TRANSPARENT value.
     */
    public static boolean isLightColor(int color) {
        if (color != Color.TRANSPARENT) {
            ThreadLocal tempArray = ColorSpaceUtils.TEMP_ARRAY;
            double[] xyz = (double[]) tempArray.get();
            // The first call on each thread creates the array and stores it for reuse.
            if (xyz == null) {
                xyz = new double[3];
                tempArray.set(xyz);
            }
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            // The array is shared per thread through TEMP_ARRAY, so its length is checked. If
            // Assertions.fail returns, the method answers false.
            if (xyz.length != 3) {
                Assertions.fail("outXyz must have a length of 3.");
                return false;
            }
            double sr = r / 255.0;
            double sg = g / 255.0;
            double sb = b / 255.0;
            double rl = (sr < 0.04045) ? (sr / 12.92) : Math.pow((sr + 0.055) / 1.055, 2.4);
            double gl = (sg < 0.04045) ? (sg / 12.92) : Math.pow((sg + 0.055) / 1.055, 2.4);
            double bl = (sb < 0.04045) ? (sb / 12.92) : Math.pow((sb + 0.055) / 1.055, 2.4);
            xyz[0] = 100.0 * (0.4124 * rl + 0.3576 * gl + 0.1805 * bl);
            xyz[1] = 100.0 * (0.2126 * rl + 0.7152 * gl + 0.0722 * bl);
            xyz[2] = 100.0 * (0.0193 * rl + 0.1192 * gl + 0.9505 * bl);
            // Only Y decides the result. X and Z are still written into the shared array.
            return xyz[1] / 100.0 > 0.5D;
        }
        return false;
    }

    /**
     * Compares only the first system locale's language (see getSystemLanguage) against
     * supportedLanguages. A null is never returned.
     */
    public static Boolean isSupportedLanguage() {
        String lang = DriverCardUtils.getSystemLanguage();

        for (int i = 0; i < supportedLanguages.length; i++) {
            if (supportedLanguages[i].equals(lang)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both feature lookups are cached in static fields after the first call. The returned value is
     * true only when the device reports the "cn.google" system feature and runs API 30 or higher.
     */
    public static boolean isWearDevice(Context context) {
        PackageManager pm = context.getPackageManager();
        if (isWatch == null) {
            isWatch = pm.hasSystemFeature(PackageManager.FEATURE_WATCH);
        }

        if (hasCnGoogle == null) {
            hasCnGoogle = context.getPackageManager().hasSystemFeature("cn.google");
        }
        return hasCnGoogle && Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Scales b's alpha by factor and composites the result over a. Example: b fully opaque with
     * factor 0.5 gives alpha round(127.5) = 128. factor should stay within 0..1 so the alpha stays
     * within 0..255.
     */
    public static int blendColorAlpha(float factor, int a, int b) {
        int sc = ColorUtils.setAlphaComponent(b, Math.round(Color.alpha(b) * factor));
        return ColorUtils.compositeColors(sc, a);
    }

    /**
     * Linearises one sRGB channel (0 to 255) onto a 0 to 100 scale. Example: 255 gives 100.
     * Channel 10 is 0.0392, which falls in the linear segment and gives 0.0392 / 12.92 × 100 ≈
     * 0.30.
     */
    public static float channelToLinear(int channel) {
        float c = channel / 255.0F;
        return ((c <= 0.04045F) ? (c / 12.92F) : (float) Math.pow((c + 0.055F) / 1.055F, 2.4000000953674316D)) * 100.0F;
    }

    /**
     * Walks a big-endian table directory. It skips 4 bytes, reads the table count, then reads
     * 16-byte records (tag, 4 skipped bytes, offset, 4 skipped bytes) until it finds the tag
     * commented below. Inside that table it skips 12 bytes, reads a count of 12-byte entries, and
     * on a matching data tag builds a MetadataRecord from little-endian offsets at that spot.
     * IOException is thrown when either lookup fails.
     */
    public static MetadataRecord readMetadata(MappedByteBuffer bytes) throws IOException {
        // The duplicate has its own position and byte order, so the caller's buffer is left
        // untouched. The record keeps this duplicate.
        ByteBuffer buffer = bytes.duplicate();
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.position(buffer.position() + 4);
        // Masking makes the 16-bit count unsigned. Counts above 100 are rejected before any record
        // is read.
        int cnt = buffer.getShort() & 65535;

        if (cnt > 100) {
            throw new IOException("Cannot read metadata.");
        }
        // skip the rest of the table directory header
        buffer.position(buffer.position() + 6);

        long mdatOffset = -1L;
        for (int i = 0; i < cnt; i++) {
            int name = buffer.getInt();

            buffer.position(buffer.position() + 4);

            // The offset is read unsigned, as a long, so values above 2³¹ are not negative.
            long offset = buffer.getInt() & 0xFFFFFFFFL;

            buffer.position(buffer.position() + 4);

            // 'meta' table tag
            if (1835365473 == name) {
                mdatOffset = offset;
                break;
            }
        }

        if (mdatOffset != -1L) {
            // The net effect is buffer.position(mdatOffset). The table offset is counted from
            // index 0 of the buffer.
            int skipBytes = (int) (mdatOffset - buffer.position());
            buffer.position(buffer.position() + skipBytes);
            buffer.position(buffer.position() + 12);
            long root = buffer.getInt() & 0xFFFFFFFFL;

            for (int i = 0; i < root; i++) {
                int name = buffer.getInt();

                long offset = buffer.getInt() & 0xFFFFFFFFL;
                // The entry's third field is read only to advance past it.
                buffer.getInt();

                // 'Emji' or 'emji' data tag
                if (1164798569 == name || 1701669481 == name) {
                    // Entry offsets are relative to the start of the table found above, so the
                    // table offset is added.
                    int absoluteOffset = (int) (offset + mdatOffset);

                    buffer.position(absoluteOffset);
                    MetadataRecord record = new MetadataRecord();
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    // The first little-endian int at the entry is the distance to the root table.
                    // The vtable then sits at the root minus the signed int stored there, and
                    // vtableSize is that vtable's first short.
                    int headerOffset = buffer.getInt(buffer.position()) + buffer.position();
                    record.buffer = buffer;
                    record.base = headerOffset;
                    record.vtable = headerOffset - buffer.getInt(headerOffset);
                    record.vtableSize = buffer.getShort(record.vtable);
                    return record;
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Loops because a single read may return fewer bytes than asked. If the stream ends first, it
     * throws IllegalStateException.
     */
    public static byte[] readFully(InputStream stream, int n) throws IOException {
        // n = 0 returns an empty array without reading. A negative n fails when the array is
        // allocated.
        byte[] stringBuf = new byte[n];
        int totalBytesRead = 0;
        while (totalBytesRead < n) {
            int bytesRead = stream.read(stringBuf, totalBytesRead, n - totalBytesRead);
            if (bytesRead < 0) {
                throw new IllegalStateException("Not enough bytes to read: " + n);
            }
            totalBytesRead += bytesRead;
        }
        return stringBuf;
    }

    /**
     * Inflates a zlib-wrapped payload of exactly compressedSizeInBytes bytes, read in 2 KB chunks,
     * into an array preallocated at the expected uncompressed size. It throws
     * IllegalStateException in four cases: the stream ends early, the data is malformed, fewer
     * bytes than declared are consumed, or the inflater does not reach the end of the compressed
     * data.
     */
    public static byte[] inflateStream(FileInputStream stream, int compressedSizeInBytes, int uncompressedSizeInBytes) throws IOException {
        Inflater mInflater = new Inflater();
        try {
            byte[] decompressed = new byte[uncompressedSizeInBytes];
            byte[] buffer = new byte[2048];
            int totalBytesRead = 0;
            int totalBytesWritten = 0;
            // The loop also stops if a preset dictionary is requested. In that case the checks
            // below usually throw.
            while (!mInflater.finished() && !mInflater.needsDictionary() && totalBytesRead < compressedSizeInBytes) {
                // No further than the payload: the stream may hold more after it
                int bytesRead = stream.read(buffer, 0, Math.min(buffer.length, compressedSizeInBytes - totalBytesRead));
                if (bytesRead < 0) {
                    String s = "Invalid zip data. Stream ended after " + totalBytesRead + " bytes. Expected " + compressedSizeInBytes + " bytes";
                    throw new IllegalStateException(s);
                }
                mInflater.setInput(buffer, 0, bytesRead);
                // Only the space left in the output array is offered. If the real output is
                // larger, inflate stalls, input runs out, and the check on finished() throws.
                int bytesToWrite = uncompressedSizeInBytes - totalBytesWritten;
                try {
                    totalBytesWritten += mInflater.inflate(decompressed, totalBytesWritten, bytesToWrite);
                    totalBytesRead += bytesRead;
                } catch (DataFormatException e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
            // Example: if the inflater finishes after 900 of 1000 declared bytes, this check
            // throws.
            if (totalBytesRead != compressedSizeInBytes) {
                String s = "Didn't read enough bytes during decompression. expected=" + compressedSizeInBytes + " actual=" + totalBytesRead;
                throw new IllegalStateException(s);
            }
            if (!mInflater.finished()) {
                throw new IllegalStateException("Inflater did not finish");
            }
            return decompressed;
        } finally {
            // Releases the inflater's native memory on success and on every exception path.
            mInflater.end();
        }
    }

    /**
     * Assembles n bytes with the least significant byte first. Example: bytes 0x34 0x12 with n = 2
     * give 0x1234 = 4660. The result is meaningful for n up to 8, and at 8 a set top bit makes it
     * negative.
     */
    public static long readUnsignedLe(InputStream stream, int n) throws IOException {
        byte[] mTemp = readFully(stream, n);
        long r = 0;
        for (int i = 0; i < n; i++) {
            long cl = ((long) (mTemp[i] & 255)) << (i * 8);
            r += cl;
        }
        return r;
    }


    /**
     * Picks date patterns from the extension (C1B, TGD, ESM or DDD, in any case). Any other
     * extension returns null at once. A candidate is accepted only if it lies strictly after the
     * lower bound and before now plus one day. The lower bound is 2010-01-01, or the caller's
     * minimum minus one day. Three attempts run in order: a pattern window followed by '.' or '_',
     * then the whole stripped name, then the minimum plus one minute.
     */
    public static ZonedDateTime parseDateFromFileName(String fileName, ZonedDateTime mMinimumDate) {
        ZonedDateTime minimumDate = ZonedDateTime.of(2010, 1, 1, 0, 0, 0, 0, DateUtils.zone);
        if (mMinimumDate != null) {
            minimumDate = mMinimumDate.plusDays(-1L);
        }

        ZonedDateTime maximumDate = ZonedDateTime.now(DateUtils.zone).plusDays(1L);
        String[] formats;
        boolean reverse;

        File file = new File(fileName);
        Uri uri = Uri.fromFile(file);
        // A name without an extension yields an empty string here and falls to the default branch.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toUpperCase();
        switch (extension) {
            case "C1B":
                formats = c1bDateFormats;
                reverse = true;
                break;
            case "TGD":
                formats = tgdDateFormats;
                reverse = true;
                break;
            case "ESM":
                formats = esmDateFormats;
                reverse = true;
                break;
            case "DDD":
                formats = dddDateFormats;
                reverse = false;
                break;
            default:
                return null;

        }

        for (String format : formats) {
            int formatLength = format.length();
            // This is the last start index that still leaves one character after the window.
            // Example: "C_20230514_1230.ddd" has length 19 and the pattern has length 13, so maxIt
            // = 5. At j = 2 the window is "20230514_1230" and it is followed by '.', so it is
            // parsed.
            int maxIt = fileName.length() - formatLength - 1;

            for (int i = 0; i <= maxIt; i++) {
                try {
                    // reverse scans from the end of the name towards the start
                    int j = reverse ? maxIt - i : i;
                    String isolatedData = fileName.substring(j, j + formatLength);
                    String replaceDot = fileName.substring(j + formatLength, j + formatLength + 1);
                    if (!replaceDot.equals(".") && !replaceDot.equals("_")) {
                        continue;
                    }
                    // A null result and a DateTimeParseException are handled alike: the scan moves
                    // to the next position.
                    ZonedDateTime registrationDate = DateUtils.parseDate(isolatedData, format);
                    if (registrationDate != null && registrationDate.compareTo(minimumDate) > 0 &&
                            registrationDate.compareTo(maximumDate) < 0) {
                        return registrationDate;
                    }
                } catch (DateTimeParseException ignored) {
                }
            }

        }

        // Example: "2023-05-14 12:30.tgd" fails the windowed pass. Stripped here it becomes
        // "202305141230", which matches yyyyMMddHHmm.
        String data = fileName.toLowerCase().replace(".tgd", "").replace(".ddd", "").replace(".c1b", "")
                .replace(".esm", "").replace(" ", "").replace("-", "").replace(":", "").replace(".", "")
                .replace("/", "").replace("_", "");
        for (String genericDateFormat : genericDateFormats) {
            try {
                ZonedDateTime registrationDate = DateUtils.parseDate(data, genericDateFormat);
                if (registrationDate != null && registrationDate.compareTo(minimumDate) > 0 &&
                        registrationDate.compareTo(maximumDate) < 0) {
                    return registrationDate;
                }
            } catch (DateTimeParseException ignored) {
            }
        }

        // Because the lower bound is the minimum minus one day, this fallback passes unless the
        // minimum lies after tomorrow. Example: a minimum of 10:00 returns 10:01 that day.
        if (mMinimumDate != null) {
            ZonedDateTime now = mMinimumDate.plusMinutes(1L);
            if (now.compareTo(minimumDate) > 0 && now.compareTo(maximumDate) < 0) {
                return now;
            }
        }

        return null;
    }

    /**
     * An empty stored language leaves the context unchanged (see withLocale).
     */
    public static Context applyPreferredLocale(Context appContext) {
        String languageCode = Settings.getLanguage(appContext);
        return DriverCardUtils.withLocale(appContext, languageCode);
    }

    /**
     * Besides returning a new context with the locale set, this replaces the process-wide default
     * Locale. The caller must use the returned context; the passed one keeps its old
     * configuration. A null code throws NullPointerException.
     */
    public static Context withLocale(Context appContext, String languageCode) {
        if (!languageCode.isEmpty()) {
            Locale activeLocale = new Locale(languageCode);
            Locale.setDefault(activeLocale);
            Resources res = appContext.getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            conf.setLocale(activeLocale);
            appContext = appContext.createConfigurationContext(conf);
        }
        return appContext;
    }

    /**
     * Writes the n lowest bytes of s, least significant first, mirroring readUnsignedLe. Example:
     * s = 0x1234 with n = 2 writes 0x34 then 0x12.
     */
    public static void writeLittleEndian(ByteArrayOutputStream byteArrayOutputStream,
                                         long s, int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) ((s >> (i * 8)) & 255);
        }
        byteArrayOutputStream.write(b);
    }

    /**
     * Only the low 16 bits of s are written; higher bits are dropped.
     */
    public static void writeLittleEndianShort(ByteArrayOutputStream byteArrayOutputStream, int s) throws IOException {
        writeLittleEndian(byteArrayOutputStream, s, 2);
    }

    /**
     * (66/116)³ × 100 ≈ 18.42, the same Y that lightnessToColor builds for lightness 50.
     */
    public static float labEpsilon() {
        return (float) Math.pow(0.5689655172413793D, 3.0D) * 100.0F;
    }

    /**
     * Cached on first use from AppSettings.appContext, so later display or configuration changes are
     * not picked up. AppSettings.appContext must be set before the first call.
     */
    public static DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            Context context = AppSettings.appContext;
            displayMetrics = context.getResources().getDisplayMetrics();
        }

        return displayMetrics;
    }

    /**
     * Example: density 2.75 turns 16 dp into 44 px.
     */
    public static float dpToPx(float dp) {
        return getDisplayMetrics().density * dp;
    }

    /**
     * A fresh default Paint is used on each call. textSize is in pixels, and the width uses the
     * default typeface.
     */
    public static float measureTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * Builds the file name by removing apostrophes, spaces and the markers "(1)" to "(9)".
     * Example: "Card A (2)" becomes "CardA". The save then runs on a new thread, so this method
     * returns before the data is written.
     */
    public static void saveInBackground(Context appContext, String name, String cardDataTitle, byte[] bitmapData, SaveCallback mCallback) {
        String filename = cardDataTitle.replace("'", "").replace(" ", "")
                .replace("(1)", "").replace("(2)", "")
                .replace("(3)", "").replace("(4)", "")
                .replace("(5)", "").replace("(6)", "")
                .replace("(7)", "").replace("(8)", "")
                .replace("(9)", "");
        Runnable task = new SaveRunnable(bitmapData, filename, appContext, name, mCallback);
        Thread t = new Thread(task);
        t.start();
    }

    /**
     * Appends a blank line and flushes. If the log file cannot be opened or written, the call does
     * nothing, with no error reported.
     */
    public static void flushLog() {
        synchronized (logLock) {
            if (logWriter == null) {
                openLogWriter();
            }
            if (logWriter != null) {
                try {
                    logWriter.write("\n");
                    logWriter.flush();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Each entry is a timestamp, a space and the text. It is flushed immediately so it reaches the
     * file even if the process ends soon after.
     */
    public static void writeLog(String line) {
        synchronized (logLock) {
            if (logWriter == null) {
                openLogWriter();
            }
            if (logWriter != null) {
                try {
                    logWriter.write(DateUtils.format(ZonedDateTime.now(DateUtils.zone), DateUtils.logLineFormat, DateUtils.zone));
                    logWriter.write(" ");
                    logWriter.write(line);
                    logWriter.write("\n");
                    logWriter.flush();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Holding logLock keeps log writes out while the log files are gathered into a
     * DCR_<timestamp>.lbz file in the external cache. Matching files from the files directory are
     * sorted by path first. Any failure or exception returns null.
     */
    public static File createArchiveFile() {
        synchronized (logLock) {
            try {
                File toFile = new File(AppSettings.appContext.getExternalCacheDir() + File.separator + "DCR_" + DateUtils.format(ZonedDateTime.now(DateUtils.zone), DateUtils.fileNameFormat, DateUtils.zone) + ".lbz");

                File[] files = AppSettings.appContext.getFilesDir().listFiles(new FileNameFilter(1));
                if (files != null) {
                    Arrays.sort(files);
                }

                if (AnimatorUtils.archiveFiles(files, toFile)) {
                    return toFile;
                }

            } catch (Exception ignored) {
            }

            return null;
        }
    }

    /**
     * null equals only null; otherwise a.equals(b) decides the result.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        boolean result;
        if (a == null) {
            result = b == null;
        } else {
            result = a.equals(b);
        }

        return result;
    }

    /**
     * Searches the first size elements, which must be sorted ascending. It returns the index of
     * key, or -(insertion point) - 1 when key is absent. Example: for {2, 5, 9} and key 6, low
     * moves to 2, high drops to 1, and the result is -3. getClass() makes a null array fail at
     * once.
     */
    public static final int binarySearchInts(int size, int key, int[] $this$binarySearch) {
        $this$binarySearch.getClass();
        int endIndex = size;
        int low = 0;
        int high = endIndex - 1;

        while (low <= high) {
            // + binds tighter than >>>, so this is (low + high) >>> 1. The unsigned shift keeps
            // the midpoint correct even if the sum overflows.
            int mid = low + high >>> 1;
            int midVal = $this$binarySearch[mid];
            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }

        return -(low + 1);
    }

    /**
     * Same contract as binarySearchInts, but for long values and with the array as the first
     * argument.
     */
    public static final int binarySearchLongs(long[] $this$binarySearch, int size, long key) {
        $this$binarySearch.getClass();
        int endIndex = size;
        int low = 0;
        int high = endIndex - 1;

        while (low <= high) {
            int mid = low + high >>> 1;
            long midVal = $this$binarySearch[mid];
            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }

        return -(low + 1);
    }

    /**
     * The message comes first. Assertions.fail runs only when condition is false.
     */
    public static void checkCondition(String message, boolean condition) {
        if (condition) {
            return;
        }
        Assertions.fail(message);
    }

    /**
     * Zero is accepted; only negative values throw.
     */
    public static void requireNonNegative(int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Creates or reopens a DCR_<timestamp>.log file in append mode whenever logWriter is null.
     * writeLog and flushLog call this while already holding logLock, which works because Java
     * monitors are reentrant. IO errors leave logWriter null.
     */
    public static void openLogWriter() {
        synchronized (logLock) {
            try {
                if (logWriter == null) {
                    File file = new File(AppSettings.appContext.getFilesDir() + File.separator + "DCR_" + DateUtils.format(ZonedDateTime.now(DateUtils.zone), DateUtils.fileNameFormat, DateUtils.zone) + ".log");
                    if (file.exists() || file.createNewFile()) {
                        logWriter = new OutputStreamWriter(new FileOutputStream(file, true));
                    }
                }
            } catch (IOException ignored) {
            }

        }
    }

    @Override
    public void onComplete(Task data) {
    }


    /**
     * Checks a permission for this process's own pid and uid. It returns 0 when granted, -1 when
     * the permission is denied or no package name can be found, and -2 when the matching app op is
     * not allowed. A permission with no app op counts as granted once the plain check passes.
     */
    public static int checkOpPermission(Context context, String permission) {
        int mid = android.os.Process.myPid();
        int muid = android.os.Process.myUid();
        String mpkgName = context.getPackageName();

        int checkPermUserId = context.checkPermission(permission, mid, muid);
        if (checkPermUserId != PackageManager.PERMISSION_DENIED) {
            String op = PermissionUtils.permissionToOp(permission);
            if (op != null) {
                // Only when the context reports no package name is the first package for the uid
                // used instead.
                if (mpkgName == null) {
                    String[] packages = context.getPackageManager().getPackagesForUid(muid);
                    if (packages != null && packages.length > 0) {
                        mpkgName = packages[0];
                    } else {
                        return -1;
                    }
                }

                int checkOp;
                // muid always equals myUid here, so this branch depends only on the package name.
                // When the name came from the uid lookup above, the comparison with null fails and
                // the else branch checks the op.
                if (android.os.Process.myUid() == muid && Objects.equals(context.getPackageName(), mpkgName)) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        AppOpsManager manager = AppOpsCompat.getAppOpsManager(context);
                        // From API 29 the op is noted for the calling uid first, and then for this
                        // uid under the context's op package name. Both must return 0.
                        checkOp = AppOpsCompat.noteOp(manager, op, Binder.getCallingUid(), mpkgName);
                        if (checkOp == 0) {
                            checkOp = AppOpsCompat.noteOp(manager, op, muid, AppOpsCompat.getOpPackageName(context));
                        }
                    } else {
                        AppOpsManager manager = PermissionUtils.getSystemService(context, AppOpsManager.class);
                        checkOp = PermissionUtils.checkOp(manager, op, mpkgName);
                    }
                } else {
                    AppOpsManager manager = PermissionUtils.getSystemService(context, AppOpsManager.class);
                    checkOp = PermissionUtils.checkOp(manager, op, mpkgName);
                }
                if (checkOp != 0) {
                    // denied by app op
                    return -2;
                }
            }
            return PackageManager.PERMISSION_GRANTED;
        }

        return -1;
    }

    /**
     * Zlib-compresses at BEST_SPEED, the counterpart of inflateStream. Closing the stream writes
     * the remaining compressed data before the bytes are taken. The stream's close does not end a
     * deflater passed in by the caller, so end() is called explicitly.
     */
    public static byte[] compress(byte[] bytes) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try (DeflaterOutputStream dos = new DeflaterOutputStream(stream, deflater)) {
            dos.write(bytes);
        } finally {
            deflater.end();
        }
        return stream.toByteArray();
    }


    /**
     * Returns the display name and contents through the two ParamValue holders and shows the name
     * in a toast. For content URIs the name comes from the provider's DISPLAY_NAME. The last path
     * segment is used only when that value is null; other schemes keep an empty name.
     */
    public static boolean readFileFromUri(Context appContext, Uri uri, ParamValue fileName, ParamValue data) {
        if (uri != null) {
            try {
                ContentResolver resolver = appContext.getContentResolver();

                String fname = "";
                String scheme = uri.getScheme();
                if (scheme != null && scheme.equalsIgnoreCase("content")) {
                    Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int indexColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (indexColumn >= 0) {
                            fname = cursor.getString(indexColumn);
                        }
                    }
                    if (cursor != null) cursor.close();
                }

                if (fname == null) {
                    fname = uri.getLastPathSegment();
                }

                ContentResolver dataResolver = appContext.getContentResolver();
                byte[] mData;
                // The labelled block lets a completed read jump past the empty-array fallback
                // below.
                readData:
                {
                    try {
                        InputStream stream = dataResolver.openInputStream(uri);
                        if (stream != null) {
                            // Read to the end: available() need not count the whole content. An
                            // IOException leaves an empty array.
                            ByteArrayOutputStream content = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = stream.read(buffer)) != -1) {
                                content.write(buffer, 0, read);
                            }
                            stream.close();
                            mData = content.toByteArray();
                            break readData;
                        }
                    } catch (IOException ignored) {
                    }
                    mData = new byte[0];
                }

                // Success is reported even when the data ended up empty.
                fileName.value = fname;
                data.value = mData;
                ToastUtil.showToast(appContext, fname);
                return true;
            } catch (Exception e) {
                ToastUtil.showToast(appContext, appContext.getString(R.string.cdr_bin_file_not_found));
                return false;
            }
        }
        return false;
    }

    /**
     * The arguments are the first point's x and y, then the second point's. Example: (0, 0, 3, 4)
     * gives 5.
     */
    public static float distance(float dx, float dy, float dx1, float dy1) {
        return (float) Math.hypot(dx1 - dx, dy1 - dy);
    }

    public void setVisible(boolean b) {
        throw null;
    }

    public void setEnabledState(boolean b) {
        throw null;
    }

    public boolean hasPermissionGranted() {
        throw null;
    }

    public Activity getActivity() {
        throw null;
    }

    public void onScroll(android.view.MotionEvent event, float distanceX, float distanceY) {
        throw null;
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return BitmapDescriptorFactory.fromBitmap(image);
    }

    /**
     * Resolves a theme attribute to a colour. A resource reference is loaded through
     * ContextCompat; otherwise the raw data is taken as the colour. An attribute that does not
     * resolve returns fallbackColor.
     */
    public static int getAttrColor(Context context, int attr, int fallbackColor) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        Integer valueContent = null;
        if (value != null) {
            if (value.resourceId != 0) {
                valueContent = ContextCompat.getColor(context, value.resourceId);
            } else {
                valueContent = value.data;
            }
        }

        return valueContent != null ? valueContent : fallbackColor;
    }

    /**
     * Like getAttrColor but with no fallback: an unresolved attribute raises an error that names
     * the view's class.
     */
    public static int resolveViewColor(View view, int attr) {
        Context context = view.getContext();
        TypedValue value = MaterialAttributes.resolveTypedValueOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
        int colorRes = value.resourceId;

        if (colorRes != 0) {
            return ContextCompat.getColor(context, colorRes);
        }
        return value.data;
    }

    public static Drawable loadDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }

    /**
     * Reads the device configuration through Resources.getSystem, so a locale applied by
     * withLocale does not affect it. An empty list or null locale yields supportedLanguages[0].
     */
    public static String getSystemLanguage() {
        Resources resources = Resources.getSystem();
        Configuration config = resources.getConfiguration();

        LocaleListCompat localeList = ConfigurationCompat.getLocales(config);
        if (!localeList.isEmpty()) {
            Locale locale = localeList.get(0);
            if (locale != null) {
                return locale.getLanguage();
            }
        }

        return supportedLanguages[0];
    }

    /**
     * Kind 7 reports "kotlin.Unit"; every other kind uses Object's default form.
     */
    @Override
    public String toString() {

        switch (this.kind) {
            case 7:
                return "kotlin.Unit";
            default:
                return super.toString();
        }
    }

    static {

        // unit gets kind 7 and secondInstance gets kind 8, which prints the default form.
        unit = new DriverCardUtils(7);
        secondInstance = new DriverCardUtils(8);
    }
}
