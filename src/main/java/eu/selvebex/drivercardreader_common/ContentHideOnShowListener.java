/*
 * On dialog show, hides the first child of the activity's content view and stores it in views[0],
 * so a dismiss listener sharing the array, such as RestoreVisibilityOnDismissListener, can show it
 * again; the context must be an Activity for the cast.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

public final class ContentHideOnShowListener implements DialogInterface.OnShowListener {
	public final Context activity;
	public final View[] views;

	public ContentHideOnShowListener(Context activity, View[] views) {
		super();
		this.activity = activity;
		this.views = views;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		View content = ((ViewGroup)((Activity)this.activity).findViewById(android.R.id.content)).getChildAt(0);
		this.views[0] = content;
		content.setVisibility(View.INVISIBLE);
	}
}
