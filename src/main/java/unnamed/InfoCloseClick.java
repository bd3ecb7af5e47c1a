/*
 * Holds one dialog and only dismisses it; clicking again on a dismissed dialog does nothing more.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Close button of the main info dialog.
 */
public final class InfoCloseClick implements View.OnClickListener {
    public final AlertDialog dialog;

    public InfoCloseClick(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
