/*
 * Dismisses the stored AlertDialog on each click. The Activity passed to the constructor is
 * neither kept nor used.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public final class DismissClickListener2 implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissClickListener2(androidx.appcompat.app.AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        this.dialog.dismiss();
    }
}
