/*
 * Click handler that only closes the given AppCompat dialog, with no logging or other side effect.
 */
package unnamed;

import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
