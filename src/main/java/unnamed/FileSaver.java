/*
 * Offers three actions for one exported file in a dialog. save builds the dialog and wires an open
 * listener, a share listener and a save-copy button. tryOpen and openFallback write the bytes into
 * the external cache and hand a content URI to a viewer; saveCopy parks the bytes in the static
 * data field and starts the create-document picker through the launcher. The MIME type always
 * comes from the file name's extension, never from the type argument.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import eu.selvebex.drivercardreader_common.R;

/**
 * What to do with an exported file: open it in a viewer, share it, or save a copy where the user
 * chooses. The copy goes through the screen's exporter (a StartActivityForResult launcher whose
 * callback writes FileSaver.data to the chosen document).
 */
public final class FileSaver {
    /** The bytes waiting for the exporter's result. */
    public static byte[] data;

    /** type is "PDF", "PDF/GRAPHONLY", "CSV", ...; the open button shows for PDF and CSV only. */
    public static void save(final Context context, final ActivityResultLauncher<Intent> exporter, final String fileName, final byte[] bytes, String type) {
        // Inflated with a null root because the view becomes the dialog's whole content.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_file_saver, null);
        ((TextView) view.findViewById(R.id.file_saver_name)).setText(fileName);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MaterialAlertDialog)
                .setView(view)
                .create();
        View open = view.findViewById(R.id.file_saver_open);
        // Decided by the file name alone: "Report.PDF" maps to application/pdf and shows the
        // button, while "data.xml" hides it.
        if (mimeType(fileName).equals("application/pdf") || mimeType(fileName).equals("text/csv")) {
            open.setOnClickListener(new OpenExportFileListener(context, dialog, type, bytes, fileName, exporter));
        } else {
            open.setVisibility(View.GONE);
        }
        view.findViewById(R.id.file_saver_share).setOnClickListener(new ShareFileClickListener(context, dialog, fileName, bytes));
        // The copy button dismisses the dialog first, then saveCopy stores the bytes and launches
        // the picker.
        view.findViewById(R.id.file_saver_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveCopy(exporter, bytes, fileName);
            }
        });
        dialog.show();
    }

    /** Writes the file to the external cache and opens it with the viewer of its type. */
    public static boolean tryOpen(Context context, byte[] bytes, String fileName, String fileType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The bytes go to a cache file named fileName, overwriting an earlier file of the same
            // name; the read-permission flag lets the viewer open the URI.
            intent.setDataAndType(AnimatorUtils.getUriForFile(context, writeCacheFile(context, bytes, fileName)), mimeType(fileName));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets the user pick any app for the file when its own viewer did not open it. */
    public static void openFallback(Context context, byte[] bytes, String fileName, String fileType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(AnimatorUtils.getUriForFile(context, writeCacheFile(context, bytes, fileName)), "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, fileName));
        } catch (Exception e) {
            // On failure an alert shows the exception's message.
            AlertHelper.show(context, context.getString(R.string.error), e.getMessage());
        }
    }

    /** Asks where to save a copy; the exporter's callback writes data there. */
    public static void saveCopy(ActivityResultLauncher<Intent> exporter, byte[] bytes, String fileName) {
        // data is set before launch because the launcher's callback reads it once the user picks a
        // place.
        data = bytes;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType(fileName));
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        try {
            // With no document picker the launch throws ActivityNotFoundException, which is
            // swallowed; data then still holds the bytes.
            exporter.launch(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static File writeCacheFile(Context context, byte[] bytes, String fileName) throws java.io.IOException {
        File file = new File(context.getExternalCacheDir(), fileName);
        FileOutputStream os = new FileOutputStream(file);
        os.write(bytes);
        os.close();
        return file;
    }

    private static String mimeType(String fileName) {
        // Lowercased first so the checks ignore case; any other name, e.g. "report.html", becomes
        // application/octet-stream.
        String name = fileName.toLowerCase();
        if (name.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (name.endsWith(".csv")) {
            return "text/csv";
        }
        return "application/octet-stream";
    }
}
