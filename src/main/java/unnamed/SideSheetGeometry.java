/*
 * Side sheet behavior with public copies of three measurements; each is 0 until set.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * A SideSheetBehavior that keeps its inner margin, child width and parent width where
 * SideSheetOffsetCalculator can read them (the library's getters are not public).
 */
public class SideSheetGeometry<V extends View> extends SideSheetBehavior<V> {
    public int innerMargin;
    public int childWidth;
    public int parentWidth;
}
