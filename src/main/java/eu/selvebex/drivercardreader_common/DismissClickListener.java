/*
 * Click handler that dismisses the AlertDialog it was built with, whichever view was clicked.
 */
package eu.selvebex.drivercardreader_common;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
   public final androidx.appcompat.app.AlertDialog dialog;

   public DismissClickListener(androidx.appcompat.app.AlertDialog dlg) {
      this.dialog = dlg;
   }

   @Override
   public final void onClick(View v) {
      this.dialog.dismiss();
   }
}
