package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.view.View;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.AppSettings;

/**
 * Builds and shows a prompt about removing this record. Confirming goes through
 * ConfirmDeleteListener.
 */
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
        CharSequence title = AppSettings.getDialogTitle();
        // The title and icon from AppSettings are written straight into the builder's params.
        AlertController.AlertParams params = builder.a;
        params.e = title;
        params.c = AppSettings.dialogIcon;
        builder.b(R.string.remove);
        // The confirm listener gets this object, which gives it both the adapter and the record.
        builder.d(R.string.yes, new ConfirmDeleteListener(this));
        builder.c(new CancelDeleteListener());
        builder.e();
    }

}
