/*
 * Abstract base that holds the axis code and leaves all axis-dependent work to subclasses.
 * Subclasses supply the parent's edges, place a child between head and tail, build a mask
 * rectangle from child and mask sizes, keep that mask inside or push it against a bounds
 * rectangle, and shift a child around a center.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Axis a carousel lays its children out along (0 horizontal), with the parent bounds and the
 * child placement and masking that depend on it.
 */
public abstract class CarouselOrientation {
    /**
     * Set once by the constructor; nothing in this class branches on it.
     */
    public final int orientation;

    public CarouselOrientation(int orientation) {
        this.orientation = orientation;
    }

    public abstract int getParentLeft();

    public abstract int getParentStart();

    public abstract int getParentRight();

    public abstract int getParentTop();

    public abstract int getParentBottom();

    public abstract void layoutDecoratedWithMargins(View child, int head, int tail);

    public abstract RectF getMaskRect(float childHeight, float childWidth, float maskHeight, float maskWidth);

    public abstract void containMaskWithinBounds(RectF maskRect, RectF offsetMaskRect, RectF boundsRect);

    public abstract void moveMaskOnEdgeOutsideBounds(RectF maskRect, RectF offsetMaskRect, RectF boundsRect);

    public abstract void offsetChild(View child, Rect boundsRect, float halfItemSize, float offsetCenter);
}
