/*
 * Click handler for an export dialog button that opens an exported file. Each click logs an event
 * through ServerApi.logEvent, dismisses the dialog, then branches on fileType. For PDF-type and
 * CSV-type exports it asks the package manager whether any activity views that MIME type; if one
 * does, FileSaver.tryOpen is tried with FileSaver.openFallback used when it returns false, and if
 * none does, the bytes go to FileSaver.saveCopy with the exporter launcher. Any other fileType
 * gets only the log and dismissal.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.util.List;

import eu.selvebex.drivercardreader_common.ServerApi;

public final class OpenExportFileListener implements View.OnClickListener {
    public final Context context;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final String fileType;
    public final byte[] fileBytes;
    public final String fileName;
    public final ActivityResultLauncher<Intent> exporter;

    public OpenExportFileListener(Context context, androidx.appcompat.app.AlertDialog dialog, final String fileType, byte[] fileBytes, final String fileName, final ActivityResultLauncher<Intent> exporter) {
        this.context = context;
        this.dialog = dialog;
        this.fileType = fileType;
        this.fileBytes = fileBytes;
        this.fileName = fileName;
        this.exporter = exporter;
    }

    @Override
    public final void onClick(View v) {
        ServerApi.logEvent(context, "ExampleDialogToDoPdf", "OpenFile");
        dialog.dismiss();
        // Three type strings count as PDF; matching is exact and case-sensitive.
        if (fileType.equals("PDF") || fileType.equals("PDF/GRAPHONLY") || fileType.equals("DETAILPDF")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file:///android_asset/-sample-files-/lobolteam.pdf");
            intent.setDataAndType(uri, "application/pdf");
            // a sample URI is only used to check whether any app can view this file type
            List<ResolveInfo> pdfActivities;
            // API 33 and later take ResolveInfoFlags, older releases an int; both calls ask with
            // no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pdfActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0));
            } else {
                pdfActivities = context.getPackageManager().queryIntentActivities(intent, 0);
            }

            if (!pdfActivities.isEmpty()) {
                if (!FileSaver.tryOpen(context, fileBytes, fileName, fileType)) {
                    FileSaver.openFallback(context, fileBytes, fileName, fileType);
                }
            } else {
                FileSaver.saveCopy(exporter, fileBytes, fileName);
            }
        }
        // A separate if rather than else; no type string is in both lists, so at most one branch
        // runs per click.
        if (fileType.equals("CSV") || fileType.equals("DETAILEXCEL")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file:///android_asset/-sample-files-/lobolteam.csv");
            intent.setDataAndType(uri, "text/csv");
            List<ResolveInfo> resInfoList;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0));
            } else {
                resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            }

            // Same decision as the PDF branch with the test reversed: no viewer leads to saving a
            // copy.
            if (resInfoList.isEmpty()) {
                FileSaver.saveCopy(exporter, fileBytes, fileName);
            } else {
                if (!FileSaver.tryOpen(context, fileBytes, fileName, fileType)) {
                    FileSaver.openFallback(context, fileBytes, fileName, fileType);
                }
            }
        }
    }
}
