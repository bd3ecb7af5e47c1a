/*
 * Adds only two public booleans beside the library dialog. canceledOnTouchOutside starts true and
 * the Set flag false, and nothing here updates either.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A BottomSheetDialog that keeps its close-on-touch-outside flags where OutsideTouchClickListener
 * can read them (both are private in the library).
 */
public class TouchOutsideSheetDialog extends BottomSheetDialog {
    public boolean canceledOnTouchOutside = true;
    public boolean canceledOnTouchOutsideSet;

    public TouchOutsideSheetDialog(Context context) {
        super(context);
    }
}
