/*
 * Supplies the horizontal geometry for a CarouselLayoutManager. The parent edges come from the
 * layout manager's size: left and right span the full width, while top and bottom respect the
 * padding. Start moves to the right edge in right-to-left layouts. Children are placed between a
 * head and tail x position and shifted sideways to a target center. Mask rectangles are inset
 * horizontally, clipped to the bounds when they straddle them, and pushed one pixel past the
 * bounds edge when they lie fully outside.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * Horizontal orientation for a {@link CarouselLayoutManager}: reports the parent bounds and
 * lays out, offsets and masks children along the x axis.
 */
public final class MultiBrowseStrategy extends CarouselOrientation {

    public final CarouselLayoutManager layoutManager;

    public MultiBrowseStrategy(@NonNull CarouselLayoutManager layoutManager) {
        super(CarouselLayoutManager.HORIZONTAL);
        this.layoutManager = layoutManager;
    }

    @Override
    public final void containMaskWithinBounds(RectF maskRect, RectF offsetMaskRect, RectF boundsRect) {
        // A mask that starts left of the bounds but reaches into them has its left edges moved
        // right by the overhang. For example, offset left -10 with bounds left 0 gives diff 10,
        // and both left edges grow by 10.
        float left = offsetMaskRect.left;
        float boundsLeft = boundsRect.left;
        if (left < boundsLeft && offsetMaskRect.right > boundsLeft) {
            float diff = boundsLeft - left;
            maskRect.left += diff;
            offsetMaskRect.left += diff;
        }
        float right = offsetMaskRect.right;
        float boundsRight = boundsRect.right;
        // The right overhang is trimmed in the same way, but each right edge is clamped to its own
        // left edge so a rectangle never gets negative width.
        if (right > boundsRight && offsetMaskRect.left < boundsRight) {
            float diff = right - boundsRight;
            maskRect.right = Math.max(maskRect.right - diff, maskRect.left);
            offsetMaskRect.right = Math.max(offsetMaskRect.right - diff, offsetMaskRect.left);
        }
    }

    @NonNull
    @Override
    public final RectF getMaskRect(float childHeight, float childWidth, float maskHeight, float maskWidth) {
        // The mask is inset by maskWidth on both sides and covers the full height: a child 100
        // wide with maskWidth 20 gives a mask from x 20 to 80.
        return new RectF(maskWidth, 0, childWidth - maskWidth, childHeight);
    }

    @Override
    public final int getParentBottom() {
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public final int getParentLeft() {
        return 0;
    }

    @Override
    public final int getParentRight() {
        return layoutManager.getWidth();
    }

    @Override
    public final int getParentStart() {
        // In a horizontal right-to-left layout the start edge is the full width; otherwise it is
        // 0.
        if (layoutManager.isHorizontal() && layoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return layoutManager.getWidth();
        }
        return 0;
    }

    @Override
    public final int getParentTop() {
        return layoutManager.getPaddingTop();
    }

    @Override
    public final void layoutDecoratedWithMargins(View child, int head, int tail) {
        // head and tail are the left and right x positions. The top sits at the top padding, and
        // the bottom adds the decorated height plus both vertical margins. The cast expects
        // RecyclerView layout params on the child.
        int top = layoutManager.getPaddingTop();
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        layoutManager.layoutDecoratedWithMargins(child, head, top, tail,
                layoutManager.getDecoratedMeasuredHeight(child) + layoutParams.topMargin
                        + layoutParams.bottomMargin + top);
    }

    @Override
    public final void moveMaskOnEdgeOutsideBounds(RectF maskRect, RectF offsetMaskRect, RectF boundsRect) {
        // Keep a sliver of the mask visible so a child fully outside the bounds is not clipped to zero.
        if (offsetMaskRect.right <= boundsRect.left) {
            // The right edge is floored and moved one pixel left, with left clamped to it: a right
            // edge of 30.4 becomes 29.
            maskRect.right = (float) Math.floor(maskRect.right) - 1.0F;
            maskRect.left = Math.min(maskRect.left, maskRect.right);
        }
        if (offsetMaskRect.left >= boundsRect.right) {
            // Likewise, the left edge is ceiled and moved one pixel right, with right clamped so
            // it never falls below left.
            maskRect.left = (float) Math.ceil(maskRect.left) + 1.0F;
            maskRect.right = Math.max(maskRect.left, maskRect.right);
        }
    }

    @Override
    public final void offsetChild(View child, Rect boundsRect, float halfItemSize, float offsetCenter) {
        // The child is moved so its current center, boundsRect.left + halfItemSize, lands on
        // offsetCenter. For example, left 100 and half-size 50 with target 120 shifts it by -30;
        // the int cast truncates toward zero.
        child.offsetLeftAndRight((int) (offsetCenter - (boundsRect.left + halfItemSize)));
    }
}
