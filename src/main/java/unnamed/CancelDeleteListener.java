/*
 * Cancel handler for the delete prompt; AlertDialog closes the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

public final class CancelDeleteListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int c) {
        // Do nothing
    }

}
