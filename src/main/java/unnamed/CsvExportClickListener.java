/*
 * Click handler that turns raw file bytes into a CSV text and hands it to FileSaver. Each row
 * holds a quoted eight-digit hex offset and the hex of up to 16 bytes. The separator is chosen by
 * a setting, and the saved name swaps the original extension for .csv.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import eu.selvebex.drivercardreader_common.ServerApi;
import eu.selvebex.drivercardreader_common.SettingsHelper;

/**
 * The "csv" row of the tachograph file options: the file as CSV rows of its offset and 16 bytes in
 * hex (the app has no decoder for vehicle-unit data), saved as <file name>.csv through FileSaver.
 */
public final class CsvExportClickListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;
    public final ActivityResultLauncher<Intent> exporter;
    public final byte[] data;
    public final String fileName;

    public CsvExportClickListener(Context context, AlertDialog dialog, ActivityResultLauncher<Intent> exporter, byte[] data, String fileName) {
        this.context = context;
        this.dialog = dialog;
        this.exporter = exporter;
        this.data = data;
        this.fileName = fileName;
    }

    /** {offset, 16 bytes in hex} per row. */
    public static ArrayList<String[]> hexRows(byte[] data) {
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < data.length; i += 16) {
            byte[] row = Arrays.copyOfRange(data, i, Math.min(i + 16, data.length));
            // %08X gives the offset as eight upper-case hex digits, zero-padded.
            rows.add(new String[]{String.format("%08X", i), AnimatorUtils.toHex(row, row.length)});
        }
        return rows;
    }

    /** The file name with its extension replaced by ext. */
    public static String exportName(String fileName, String ext) {
        // Because dot must be above 0, a name starting with its only dot keeps it: ".bin" becomes
        // ".bin.csv", while "card.ddd" becomes "card.csv".
        int dot = fileName.lastIndexOf('.');
        return (dot > 0 ? fileName.substring(0, dot) : fileName) + ext;
    }

    @Override
    public final void onClick(View v) {
        ServerApi.logEvent(context, "SelvebexDialogToDoPdf", "SaveCsv");
        // The dialog is closed before the CSV is built and saved.
        dialog.dismiss();
        // The separator is a semicolon unless the mode setting is 1, which gives a comma.
        String separator = SettingsHelper.getCsvSeparatorMode() != 1 ? ";" : ",";
        StringBuilder csv = new StringBuilder();
        for (String[] row : hexRows(data)) {
            // Both fields are quoted, and each row ends with CR LF.
            csv.append('"').append(row[0]).append('"').append(separator).append('"').append(row[1]).append('"').append("\r\n");
        }
        // The text is encoded as UTF-8 before saving.
        FileSaver.save(context, exporter, exportName(fileName, ".csv"), csv.toString().getBytes(StandardCharsets.UTF_8), "CSV");
    }
}
