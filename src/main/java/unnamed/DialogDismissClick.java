/*
 * Holds one AlertDialog given at construction and dismisses that same dialog on every click of
 * whichever view the listener is attached to.
 */
package unnamed;

import android.view.View;

/**
 * Click listener that dismisses the given dialog.
 */
public final class DialogDismissClick implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogDismissClick(androidx.appcompat.app.AlertDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
