/*
 * Builds and shows a new dialog on each run, with the layout and wiring chosen by mode. In mode 0,
 * the entries of a LinkedHashMap become radio buttons in a scrollable list. A plain entry gets a
 * RadioClickListener, and an entry whose key and value are both lists collapses into one button
 * backed by a GroupedRadioClickListener. Once shown, the dialog scrolls to the checked button.
 * Otherwise it shows three save rows, for PDF, CSV and share, which all share the dialog, the
 * bytes and the file name. Each run inflates fresh views, so running it twice shows two dialogs.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows one of two dialogs, depending on which constructor set mode. data, value and extra hold
 * different types in each mode.
 */
public final class ChoiceDialogRunnable implements Runnable {

    /**
     * Any value but 0 makes run show the save dialog. Only the second constructor sets a nonzero
     * mode.
     */
    public final int mode;
    public final Context context;
    public final String message;
    /**
     * run casts data, value and extra according to mode. Each constructor stores the types that
     * its mode's branch expects.
     */
    public final Object data;
    /**
     * In mode 0, this is compared with equals against each map value to decide which button starts
     * checked.
     */
    public final Object value;
    public final Object extra;

    /**
     * Mode 0 is a radio choice. data maps labels (String or Spanned) to values, value is the
     * current selection, and extra is the handler that gets picks.
     */
    public ChoiceDialogRunnable(Context context, String message, LinkedHashMap data, Object value, Handler handler) {
        mode = 0;
        this.context = context;
        this.message = message;
        this.data = data;
        this.value = value;
        this.extra = handler;
    }

    /**
     * Mode 1 offers save options for tacho data. value holds the bytes, extra holds the tacho
     * number, and message is the file name.
     */
    public ChoiceDialogRunnable(Context context, ActivityResultLauncher<Intent> data, String message, byte[] value, String extra) {
        mode = 1;
        this.context = context;
        this.data = data;
        this.message = message;
        this.value = value;
        this.extra = extra;
    }

    /**
     * The map and the launcher are held as Object, so the casts in run are unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final LinkedHashMap data2 = (LinkedHashMap) data;
                final Handler handler = (Handler) extra;
                // One tint is shared by the check mark of every button.
                final ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.commonText);
                final View view = LayoutInflater.from(context).inflate(R.layout.dialog_radio_layout, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);
                // The dialog is created before the buttons because each click listener receives
                // it.
                final AlertDialog dialog = builder.create();
                // Touches outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
                final TextView dialogText = view.findViewById(R.id.dialog_text);
                final ScrollView scrollView = view.findViewById(R.id.radio_layout_scrollView);
                final LinearLayout linearLayout = view.findViewById(R.id.linear_layout);
                RadioButton activeButton = null;
                dialogText.setText(message);
                RadioButton radioButton;
                // This is pixels per dp, so 12 dp of padding becomes 36 px at a scale of 3.0.
                float scale = DriverCardUtils.dpToPx(1.0F);
                // LinkedHashMap iterates in insertion order, so the buttons appear in the order
                // the caller put the entries.
                for (Map.Entry<Object, Object> entry : ((LinkedHashMap<Object, Object>) data2).entrySet()) {
                    // A pair of lists is shown as a single button for the entry matching the current value
                    if (entry.getKey() instanceof ArrayList && entry.getValue() instanceof ArrayList) {
                        ArrayList<Object> keys = (ArrayList<Object>) entry.getKey();
                        ArrayList<Object> values = (ArrayList<Object>) entry.getValue();
                        LinkedHashMap<Object, Object> internalEntry = new LinkedHashMap<>();
                        // Keys and values are paired by index, so values needs at least
                        // keys.size() items. A duplicate key keeps the last value.
                        for (int i = 0; i < keys.size(); i++) internalEntry.put(keys.get(i), values.get(i));
                        boolean active = false;
                        Map.Entry<Object, Object> activeEntry = null;
                        // Example: with values [A, B, C], a value of B picks B and checks it. A
                        // value of D falls back to A, unchecked. If several values match, the last
                        // one wins.
                        for (Map.Entry<Object, Object> entry1 : internalEntry.entrySet()) {
                            if (entry1.getValue().equals(value) || activeEntry == null) activeEntry = entry1;
                            if (entry1.getValue().equals(value)) active = true;
                        }
                        // This is null only when the key list is empty. In that case no button is
                        // added.
                        if (activeEntry != null) {
                            // The click listener gets the current value when one matched,
                            // otherwise the first entry's value.
                            Object finalValue = (active) ? value : activeEntry.getValue();
                            radioButton = new RadioButton(context);
                            // The tag always equals finalValue. When active is true, activeEntry
                            // is the last match, and its value equals value.
                            radioButton.setTag(activeEntry.getValue());
                            // A label that is neither Spanned nor String leaves the button without
                            // text.
                            if (activeEntry.getKey() instanceof Spanned) radioButton.setText((Spanned) activeEntry.getKey());
                            if (activeEntry.getKey() instanceof String) radioButton.setText((String) activeEntry.getKey());
                            radioButton.setButtonTintList(colorStateList);
                            radioButton.setPadding(0, (int) (12 * scale), 0, (int) (12 * scale));
                            radioButton.setChecked(active);
                            radioButton.setTextColor(ContextCompat.getColor(context, R.color.commonText));
                            // The listener gets the whole paired map rather than only the shown
                            // entry, along with the prompt text, the current value and the dialog.
                            radioButton.setOnClickListener(new GroupedRadioClickListener(context, message, internalEntry, finalValue, handler, dialog));
                            linearLayout.addView(radioButton);
                            if (radioButton.isChecked()) activeButton = radioButton;
                        }
                    } else {
                        // A plain entry becomes one button, whose tag is the entry's value.
                        radioButton = new RadioButton(context);
                        radioButton.setTag(entry.getValue());
                        if (entry.getKey() instanceof Spanned) radioButton.setText((Spanned) entry.getKey());
                        if (entry.getKey() instanceof String) radioButton.setText((String) entry.getKey());
                        radioButton.setButtonTintList(colorStateList);
                        radioButton.setPadding(0, (int) (12 * scale), 0, (int) (12 * scale));
                        // The button is checked when its value equals the current one. A null map
                        // value here throws NullPointerException.
                        radioButton.setChecked(entry.getValue().equals(value));
                        radioButton.setTextColor(ContextCompat.getColor(context, R.color.commonText));
                        // A plain button's listener gets only the handler and the dialog, with no
                        // prompt, map or value.
                        radioButton.setOnClickListener(new RadioClickListener(handler, dialog));
                        linearLayout.addView(radioButton);
                        // If several buttons are checked, the last one becomes activeButton.
                        if (radioButton.isChecked()) activeButton = radioButton;
                    }
                }
                RadioButton finalActiveButton = activeButton;
                // Once the dialog is shown, it scrolls to the checked button. That button may be
                // null when nothing matched.
                dialog.setOnShowListener(new ScrollToCheckedListener(finalActiveButton, scrollView));
                // show comes after every button is added, so the show listener finds the list
                // complete.
                dialog.show();
                break;
            // Every mode other than 0 shows the save options.
            default:
                // Reached only from the second constructor, so these casts match its parameter
                // types.
                ActivityResultLauncher<Intent> exporter = (ActivityResultLauncher<Intent>) data;
                byte[] fileData = (byte[]) value;
                String tachoNumber = (String) extra;
                // Same pattern as mode 0: the view is inflated without a parent, the dialog is
                // built around it, and touches outside the dialog do not close it.
                View layout = LayoutInflater.from(context).inflate(R.layout.tacho_save_options, null);
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                builder2.setView(layout);
                final AlertDialog savePdfCsvDialog = builder2.create();
                savePdfCsvDialog.setCanceledOnTouchOutside(false);
                final TextView downloadPdfFile = layout.findViewById(R.id.download_pdf_file);
                // The view with id dialog_change_language_text carries the CSV label in this
                // dialog.
                final TextView additionalOptions = layout.findViewById(R.id.dialog_change_language_text);
                final TextView note = layout.findViewById(R.id.note);
                final LinearLayout pdf = layout.findViewById(R.id.pdf);
                final LinearLayout csv = layout.findViewById(R.id.csv);
                final LinearLayout share = layout.findViewById(R.id.share);
                downloadPdfFile.setText(ResourceStrings.getString(context, R.string.download_tacho_pdf));
                additionalOptions.setText(ResourceStrings.getString(context, R.string.download_tacho_csv));
                note.setText(ResourceStrings.getString(context, R.string.share_tacho));
                // All three actions receive the same dialog and the same bytes, so each one can
                // close it.
                pdf.setOnClickListener(new PdfExportClickListener(context, savePdfCsvDialog, tachoNumber, fileData, message, exporter));
                csv.setOnClickListener(new CsvExportClickListener(context, savePdfCsvDialog, exporter, fileData, message));
                share.setOnClickListener(new ShareFileClickListener(context, savePdfCsvDialog, message, fileData));
                savePdfCsvDialog.show();
                break;
        }
    }

}
