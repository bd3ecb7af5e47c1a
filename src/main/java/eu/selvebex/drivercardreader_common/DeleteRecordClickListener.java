/*
 * Turns a tap on the delete action into a two-step delete: it logs the choice, closes the calling
 * dialog and asks for confirmation in a new dialog. Only the positive button deletes the row with
 * this rowId from the data table, then broadcasts an archive refresh and shows a done alert; the
 * negative button does nothing beyond closing the dialog.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import unnamed.AlertHelper;

public final class DeleteRecordClickListener implements View.OnClickListener {
	public final Context context;
	public final AlertDialog dialog;
	public final long rowId;

	public DeleteRecordClickListener(Context context, AlertDialog dialog, long rowId) {
		super();
		this.context = context;
		this.dialog = dialog;
		this.rowId = rowId;
	}

	@Override
	public final void onClick(View view) {
		Context context = this.context;
		ServerApi.logEvent(context, "SelvebexDialogToDo", "Delete");
		// The first dialog is closed before the confirmation is built, so cancelling does not
		// bring it back.
		this.dialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 2131887322);
		builder.setTitle(2131821363);
		builder.setIcon(AppSettings.iconRes);
		builder.setMessage(2131821362);
		builder.setPositiveButton(2131820906, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialogInterface, int which) {
				CardData models = CardData.Logger;
				long rowId = DeleteRecordClickListener.this.rowId;
				// The open, delete and close of the database run under CardData.lock, together
				// with the change notification. They cannot interleave with other holders of the
				// lock.
				synchronized (CardData.lock) {
					SQLiteDatabase database = models.getWritableDatabase();
					// The rowid is passed as a bound argument; a rowId with no row deletes nothing
					// and the same refresh and alert still follow.
					database.delete("data", "rowid=?", new String[]{String.valueOf(rowId)});
					database.close();
					models.onDataChanged();
				}
				Intent intent = new Intent("BROADCAST_REFRESH_ARCHIVE");
				DeleteRecordClickListener.this.context.sendBroadcast(intent);
				Context owner = DeleteRecordClickListener.this.context;
				AlertHelper.show(owner, owner.getString(2131821049),
						DeleteRecordClickListener.this.context.getString(2131821048));
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener());
		builder.show();
	}
}
