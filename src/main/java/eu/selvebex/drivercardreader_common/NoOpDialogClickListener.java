/*
 * Dialog button listener that does nothing, for buttons whose only effect is the dialog's own
 * closing.
 */
package eu.selvebex.drivercardreader_common;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	public NoOpDialogClickListener() {
		super();
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
	}
}
