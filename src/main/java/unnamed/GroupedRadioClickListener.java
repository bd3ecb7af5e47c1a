/*
 * Holds what is needed to reopen a radio-choice dialog for one group: context, message, the
 * group's choices, the current value and the handler. A click closes the current dialog and runs
 * ChoiceDialogRunnable directly.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.LinkedHashMap;

/**
 * A grouped row of the radio-choice dialog (one button standing for a list of choices): closes
 * the dialog and opens a radio dialog with the group's own choices, which answers the same handler.
 */
public final class GroupedRadioClickListener implements View.OnClickListener {
    public final Context context;
    public final String message;
    /**
     * Raw LinkedHashMap, passed on unchanged; its insertion order is the only ordering it carries.
     */
    public final LinkedHashMap group;
    public final Object value;
    public final Handler handler;
    public final AlertDialog dialog;

    public GroupedRadioClickListener(Context context, String message, LinkedHashMap group, Object value, Handler handler, AlertDialog dialog) {
        this.context = context;
        this.message = message;
        this.group = group;
        this.value = value;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // run is called directly, not posted, so the new dialog is built within this click, after
        // the old one was dismissed.
        new ChoiceDialogRunnable(context, message, group, value, handler).run();
    }
}
