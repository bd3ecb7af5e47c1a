/*
 * On dialog dismiss, makes views[0] visible again; views[0] must have been filled first, as
 * ContentHideOnShowListener does on show.
 */
package eu.selvebex.drivercardreader_common;

import android.content.DialogInterface;
import android.view.View;

public final class RestoreVisibilityOnDismissListener implements DialogInterface.OnDismissListener {
	public final View[] views;

	public RestoreVisibilityOnDismissListener(View[] views) {
		super();
		this.views = views;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		this.views[0].setVisibility(View.VISIBLE);
	}
}
