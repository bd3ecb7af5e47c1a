/*
 * Shows a non-cancelable spinner dialog and wraps it so that the worker can close it. show builds
 * the views and must run on the main thread.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.R;

/**
 * The app's wait dialog: a spinner and a message, not cancelable. The worker it waits for
 * dismisses it, from any thread (Dialog.dismiss posts to the dialog's thread).
 */
public final class ProgressDialog {
    public final AlertDialog dialog;

    public ProgressDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static ProgressDialog show(Context context, String message) {
        // 24 dp converted to pixels: on a density-2.0 screen this is 48 px on every side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        // Left padding only, to keep the message clear of the spinner.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MaterialAlertDialog)
                .setView(layout)
                .setCancelable(false)
                .create();
        dialog.show();
        return new ProgressDialog(dialog);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
