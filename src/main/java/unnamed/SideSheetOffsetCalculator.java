/*
 * Supplies offsets, margins and fling tests for a side sheet measured along its left edge, with
 * sizes read from a SideSheetGeometry. Most values come straight from behavior fields or from view
 * and layout edges. getMinHeight and getMaxHeight bound the travel, and isChildVisible and
 * getScale are derived from those two bounds, reading behavior on each call.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetOffsetCalculator extends ScrollBehaviorDelegate {

    public final SideSheetGeometry<? extends View> behavior;

    public SideSheetOffsetCalculator(SideSheetGeometry<? extends View> behavior) {
        this.behavior = behavior;
    }

    @Override
    public final int getWidth() {
        return behavior.innerMargin;
    }

    @Override
    public final int getHeight() {
        // Negative child width, the same value getMaxHeight returns when innerMargin is zero.
        return -behavior.childWidth;
    }

    @Override
    public final int getStartMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.leftMargin;
    }

    @Override
    public final void setStartMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int startMargin) {
        marginLayoutParams.leftMargin = startMargin;
    }

    @Override
    public final int getEndMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.leftMargin;
    }

    @Override
    public final void setMargins(ViewGroup.MarginLayoutParams marginLayoutParams, int newRight, int newTop) {
        // The margin changes only while newRight is at most behavior.parentWidth; otherwise the call does
        // nothing.
        if (newRight <= this.behavior.parentWidth) {
            marginLayoutParams.leftMargin = newTop;
        }
    }

    @Override
    public final int getChildHeight(CoordinatorLayout coordinatorLayout) {
        return coordinatorLayout.getLeft();
    }

    @Override
    public final <V extends View> int getParentHeight(V view) {
        return view.getRight() + behavior.innerMargin;
    }

    @Override
    public final boolean isChildVisible(View view) {
        // True when the right edge is left of half the span between the two bounds. Example:
        // getMinHeight 0, childWidth 300 and innerMargin 20 give getMaxHeight -320 and a threshold
        // of 160.
        return view.getRight() < (getMinHeight() - getMaxHeight()) / 2;
    }

    @Override
    public final int getMinHeight() {
        // The behavior's expanded offset: parent inner edge plus inner margin, never negative.
        return behavior.getExpandedOffset();
    }

    @Override
    public final int getMaxHeight() {
        return -behavior.childWidth - behavior.innerMargin;
    }

    @Override
    public final boolean isFlinging(float f) {
        return f > 0;
    }

    @Override
    public final boolean shouldFling(float f, float f2) {
        // The first component must outweigh the second and exceed 500 in magnitude, either sign.
        // Example: -800 and 100 give true; 400 and 100 give false.
        return Math.abs(f) > Math.abs(f2) && Math.abs(f) > 500;
    }

    @Override
    public final boolean canDismiss(View sheet, float vel) {
        // Projects the left edge by velocity times the hide friction. Dismissal requires a
        // projected distance beyond 0.5 either side.
        float targetMarginEnd = sheet.getLeft() + (vel * this.behavior.getHideFriction());
        return Math.abs(targetMarginEnd) > 0.5f;
    }

    @Override
    public final float getScale(int extendedOffset) {
        float minMarginEnd = getMaxHeight();
        // Maps getMaxHeight to 0 and getMinHeight to 1 linearly. Example: bounds 0 and -320 with
        // offset -160 give 0.5. Equal bounds make the float division yield infinity or NaN.
        return (extendedOffset - minMarginEnd) / (getMinHeight() - minMarginEnd);
    }

    @Override
    public final int getOffset() {
        return 1;
    }
}
