package unnamed;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class OutsideTouchClickListener implements View.OnClickListener {
    public final TouchOutsideSheetDialog sheet;

    public OutsideTouchClickListener(TouchOutsideSheetDialog sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View it) {
        TouchOutsideSheetDialog sheet = this.sheet;
        // Acts only when the sheet is cancelable (its behavior is hideable exactly then) and
        // showing.
        if (sheet.getBehavior().isHideable() && sheet.isShowing()) {
            if (!sheet.canceledOnTouchOutsideSet) {
                // The theme's windowCloseOnTouchOutside is read once and stored in canceledOnTouchOutside,
                // defaulting to true; canceledOnTouchOutsideSet records that it was read.
                TypedArray array = this.sheet.getContext().obtainStyledAttributes(
                        new int[]{android.R.attr.windowCloseOnTouchOutside});
                sheet.canceledOnTouchOutside = array.getBoolean(0, true);
                array.recycle();
                sheet.canceledOnTouchOutsideSet = true;
            }

            if (sheet.canceledOnTouchOutside) {
                this.sheet.cancel();
            }
        }

    }
}
