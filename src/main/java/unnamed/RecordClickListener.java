/*
 * On a tap on a record row, builds and shows an alert asking whether to remove the record, using
 * the adapter's context and the MaterialAlertDialog style.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.AppSettings;

public final class RecordClickListener implements View.OnClickListener {

    public final RecordAdapter adapter;
    public final RestoreRequest record;

    public RecordClickListener(RecordAdapter adapter, RestoreRequest record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public final void onClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.MaterialAlertDialog);
        CharSequence title = AppSettings.getAppTitle();
        // The title and icon come from AppSettings.
        builder.setTitle(title);
        builder.setIcon(AppSettings.iconRes);
        builder.setMessage(R.string.remove);
        // The yes listener gets this object, so it can reach both the adapter's handler and the
        // tapped record.
        builder.setPositiveButton(R.string.yes, new ConfirmDeleteListener(this));
        builder.setNegativeButton(android.R.string.cancel, new CancelDeleteListener());
        // show() creates and displays the dialog in one call.
        builder.show();
    }

}
