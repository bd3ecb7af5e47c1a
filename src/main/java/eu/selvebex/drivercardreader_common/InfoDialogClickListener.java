/*
 * Shows an alert with the info dialog's title and message, both read from string resources through
 * the listener's context.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.View;

import unnamed.AlertHelper;

public final class InfoDialogClickListener implements View.OnClickListener {
    public final Context context;

    public InfoDialogClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        Context context = this.context;
        AlertHelper.show(context, context.getString(R.string.info_dialog_title), context.getString(R.string.info_dialog_message));
    }
}
