/*
 * Click handler whose only effect is dismissing the dialog it was built with, each time a click
 * arrives.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
  public final androidx.appcompat.app.AlertDialog dialog;

  public DismissClickListener(androidx.appcompat.app.AlertDialog dialog, Activity activity) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    this.dialog.dismiss();
  }
}
