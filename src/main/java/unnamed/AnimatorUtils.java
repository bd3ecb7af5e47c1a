/*
 * Hands files and mail to other apps through intents, packs files into one zip, fills file-name
 * patterns, writes safe-parcel headers and prints bytes as hex. getUriForFile is the common step
 * of both sending paths: sendEmailWithAttachment and shareFile turn the file into a content URI
 * and grant read access to it. archiveFiles can make the single file those paths send, and a null
 * result file is still accepted by sendEmailWithAttachment. beginHeader, writeHeader and
 * writeString append to a Parcel the caller owns, in the order it calls them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import androidx.core.content.FileProvider;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Mail, share and file-name helpers. Files are handed to other apps through the FileProvider
 * "<package>.fileprovider" (res/xml/file_paths.xml).
 */
public final class AnimatorUtils {
    public static AnimatorUtils instance;

    public static Uri getUriForFile(Context context, File file) {
        // The authority must match the provider declared for this package. FileProvider throws
        // IllegalArgumentException for a file outside the roots it is configured with.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Opens a mail app on a new mail. False when no mail app is installed. */
    public static boolean sendEmail(Activity activity, String to, String subject) {
        // A bare "mailto:" makes ACTION_SENDTO resolve only to mail apps. The recipient goes in
        // EXTRA_EMAIL as a one-element array, not in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Checking before startActivity gives a false result instead of an
        // ActivityNotFoundException when no app handles the intent.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Like sendEmail, with the file attached; only mail apps are offered. A null file (the
     * archive could not be made) sends the mail without it.
     */
    public static boolean sendEmailWithAttachment(Activity activity, String to, String subject, File file) {
        // This intent is both the probe for an installed mail app and, at the end, the selector.
        // ACTION_SENDTO carries no stream, so the attachment goes on the separate ACTION_SEND
        // intent.
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (mailto.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(activity, file));
            // Without the read grant the receiving app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The selector makes the system resolve the send through the mailto intent, so only mail
        // apps are offered, while the extras and the stream come from this intent.
        intent.setSelector(mailto);
        activity.startActivity(intent);
        return true;
    }

    /** Offers the file to any app that takes it (the share sheet). False when none does. */
    public static boolean shareFile(Context context, String subject, String fileName, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, fileName);
        intent.putExtra(Intent.EXTRA_STREAM, getUriForFile(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The check runs on the finished intent, so it matches apps by the octet-stream type and
        // the send action.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        Intent chooser = Intent.createChooser(intent, fileName);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it the start throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        return true;
    }

    /** Packs the files into one zip file. False if there is nothing to pack or writing fails. */
    public static boolean archiveFiles(File[] files, File toFile) {
        // Null or empty input returns before toFile is opened, so no zip file is created.
        if (files == null || files.length == 0) {
            return false;
        }
        // One 8 KB buffer is reused for every file.
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(toFile))) {
            for (File file : files) {
                // Entries are named by file name only, so the zip has no folders. Two files with
                // the same name make putNextEntry throw a ZipException, which ends as false.
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    // read returns -1 at the end of the file, which ends the copy.
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fills a card file name pattern: #DATE# (yyyyMMdd_HHmm of the time), #CARD#, #GROUP#,
     * #ISSUER# and #SERIAL#.
     */
    public static String buildFileName(String pattern, ZonedDateTime time, String cardNumber, String group, String issuer, String serialNumber) {
        // Every occurrence of each tag is replaced. Date and time are taken from the
        // ZonedDateTime's own zone, not converted. A null part makes String.replace throw
        // NullPointerException.
        return pattern.replace("#DATE#", DateTimeFormatter.ofPattern("yyyyMMdd_HHmm").format(time))
                .replace("#CARD#", cardNumber)
                .replace("#GROUP#", group)
                .replace("#ISSUER#", issuer)
                .replace("#SERIAL#", serialNumber);
    }

    // Safe-parcel writing as Play services' SafeParcelWriter does it (ParcelableRecord). A block
    // starts with its id and a length placeholder that SafeParcelWriter.finishObjectHeader fills in; each field starts
    // with its id in the low 16 bits and its byte size in the high 16 bits.

    public static int beginHeader(Parcel parcel, int id) {
        // The upper 16 bits all set mark that the block's length follows in its own int rather
        // than in the size bits.
        parcel.writeInt(id | 0xFFFF0000);
        parcel.writeInt(0);
        // The returned position, just after the placeholder, is what finishObjectHeader needs to
        // measure the block and back-fill the length.
        return parcel.dataPosition();
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        // For example, id 2 and size 4 give 0x00040002. id must stay below 0x10000, or it spills
        // into the size bits.
        parcel.writeInt(id | (size << 16));
    }

    public static void writeString(Parcel parcel, int id, String value) {
        SafeParcelWriter.writeString(parcel, id, value, false);
    }

    /** The first len bytes as hex pairs, separated by spaces: "00 A4 04 0C". */
    public static String toHex(byte[] data, int len) {
        // Three chars per byte: two hex digits and a space. This is one more than the result
        // needs.
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xff keeps negative bytes to two digits: (byte) 0xA4 prints "A4", not
            // "FFFFFFA4". len 0 gives "", and a len past data.length throws
            // ArrayIndexOutOfBoundsException.
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
