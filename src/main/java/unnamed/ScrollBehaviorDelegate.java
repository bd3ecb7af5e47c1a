/*
 * Abstract set of geometry queries and margin setters for a scroll-driven view behavior. It covers
 * offsets, start and end margins, child and parent heights, height limits, fling tests, a dismiss
 * check and scale by height. It holds no state, and each subclass supplies every answer.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ScrollBehaviorDelegate {

    public abstract int getOffset();

    public abstract void setMargins(ViewGroup.MarginLayoutParams layoutParams, int left, int right);

    public abstract void setStartMargin(ViewGroup.MarginLayoutParams layoutParams, int startMargin);

    public abstract int getStartMargin(ViewGroup.MarginLayoutParams layoutParams);

    public abstract int getEndMargin(ViewGroup.MarginLayoutParams layoutParams);

    public abstract boolean isChildVisible(View view);

    public abstract boolean shouldFling(float f, float y);

    public abstract int getChildHeight(CoordinatorLayout coordinatorLayout);

    public abstract <V extends View> int getParentHeight(V view);

    public abstract boolean isFlinging(float value);

    public abstract int getMaxHeight();

    public abstract int getMinHeight();

    public abstract boolean canDismiss(View view, float scale);

    public abstract int getHeight();

    public abstract float getScale(int height);

    public abstract int getWidth();
}
