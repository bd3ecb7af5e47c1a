/*
 * Cancel handler of the export period dialog: it closes the dialog held in DateRangeDialog's
 * static field, whichever dialog that field holds at click time.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import eu.selvebex.drivercardreader_common.DateRangeDialog;

/** Cancel of the export period dialog (DateRangeDialog): closes it without exporting. */
public final class PeriodCancelClickListener implements View.OnClickListener {
    public final Context context;

    public PeriodCancelClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        DateRangeDialog.dialog.dismiss();
    }
}
