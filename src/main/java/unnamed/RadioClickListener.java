/*
 * Click handler for a row in a radio-choice dialog: it forwards the row's tag as the handler's
 * message object and closes the dialog.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A row of the radio-choice dialog: hands the value in the button's tag to the handler (message
 * 0, obj = value) and closes the dialog.
 */
public final class RadioClickListener implements View.OnClickListener {
    public final Handler handler;
    public final AlertDialog dialog;

    public RadioClickListener(Handler handler, AlertDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The tag travels unchanged as obj, so it is null when the button has no tag; the message
        // is queued before the dismiss.
        handler.sendMessage(handler.obtainMessage(0, v.getTag()));
        dialog.dismiss();
    }
}
