/*
 * Dialog-button handler that closes the app: it finishes every activity in the task affinity, then
 * removes the task from the recents list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import eu.selvebex.drivercardreader_common.AppSettings;

public final class ExitAppClickListener implements DialogInterface.OnClickListener {

    /**
     * Must be an Activity, because the click casts it and throws ClassCastException otherwise.
     */
    public final Context context;

    public ExitAppClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        boolean debugMode = AppSettings.debugMode;

        ((Activity) context).finishAffinity();
        ((Activity) context).finishAndRemoveTask();
    }
}
