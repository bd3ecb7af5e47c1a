package unnamed;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class OutsideTouchClickListener implements View.OnClickListener {
    public final BottomSheetDialog sheet;

    public OutsideTouchClickListener(BottomSheetDialog sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View it) {
        BottomSheetDialog sheet = this.sheet;
        // Acts only when the sheet is cancelable (its behavior is hideable exactly then) and
        // showing.
        if (sheet.getBehavior().isHideable() && sheet.isShowing()) {
            BottomSheetDialog sheet2 = this.sheet;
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
