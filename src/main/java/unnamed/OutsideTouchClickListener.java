package unnamed;

import android.content.res.TypedArray;
import android.view.View;

public final class OutsideTouchClickListener implements View.OnClickListener {
    public final com.google.android.material.bottomsheet.b sheet;

    public OutsideTouchClickListener(com.google.android.material.bottomsheet.b sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View it) {
        com.google.android.material.bottomsheet.b sheet = this.sheet;
        // Acts only when j is set and the sheet is showing.
        if (sheet.j && sheet.isShowing()) {
            com.google.android.material.bottomsheet.b sheet2 = this.sheet;
            if (!sheet2.l) {
                // The theme's windowCloseOnTouchOutside is read once and stored in k, defaulting
                // to true; l records that it was read.
                TypedArray array = this.sheet.getContext().obtainStyledAttributes(
                        new int[]{android.R.attr.windowCloseOnTouchOutside});
                sheet2.k = array.getBoolean(0, true);
                array.recycle();
                sheet2.l = true;
            }

            if (sheet2.k) {
                this.sheet.cancel();
            }
        }

    }
}
