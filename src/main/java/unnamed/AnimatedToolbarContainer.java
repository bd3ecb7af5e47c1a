/*
 * Base ViewGroup for a bar that fades in and out and keeps its own content height.
 * animateVisibility starts an alpha animation and records it in currentAnimation.
 * VisibilityAnimatorListener makes the view visible when an animation starts and applies the
 * target visibility when it ends without being canceled. Visibility set from outside cancels a
 * running animation, while the listener goes through a helper that does not. The container
 * consumes all touch and hover events and offers static helpers that measure and place children in
 * a row.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;
import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public abstract class AnimatedToolbarContainer extends ViewGroup {
    public ActionMenuView menuView;

    public BaseMenuPresenter menuPresenter;
    public final Context popupContext;
    public boolean ignoreHover;
    public ViewPropertyAnimatorCompat currentAnimation;
    public final VisibilityAnimatorListener visibilityListener = new VisibilityAnimatorListener();
    public boolean ignoreTouch;
    public int contentHeight;

    /**
     * One instance serves every animation: each animateVisibility call overwrites
     * targetVisibility, and canceled stops a canceled animation's end callback from applying a
     * stale target.
     */
    public final class VisibilityAnimatorListener implements ViewPropertyAnimatorListener {
        public boolean canceled = false;
        public int targetVisibility;

        @Override
        public final void onAnimationStart(View view) {
            // A view that is fading out must stay visible while it fades, so visibility becomes
            // VISIBLE at the start in both directions.
            AnimatedToolbarContainer.setVisibleInternal(AnimatedToolbarContainer.this);
            this.canceled = false;
        }

        @Override
        public final void onAnimationEnd(View view) {
            if (this.canceled) {
                return;
            }
            AnimatedToolbarContainer.this.currentAnimation = null;
            AnimatedToolbarContainer.setVisibilityInternal(AnimatedToolbarContainer.this, this.targetVisibility);
        }

        @Override
        public final void onAnimationCancel(View view) {
            this.canceled = true;
        }
    }

    public AnimatedToolbarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedToolbarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedValue out = new TypedValue();
        // If the theme resolves this attribute to a nonzero resource, popups use a context themed
        // with it; otherwise they use the container's own context.
        if (context.getTheme().resolveAttribute(2130903044, out, true) && out.resourceId != 0) {
            this.popupContext = new ContextThemeWrapper(context, out.resourceId);
        } else {
            this.popupContext = context;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.ActionBar, 2130903047, 0);
        // The height is re-read from the ActionBar style on each configuration change, defaulting
        // to 0 when unset, and setContentHeight then requests a new layout.
        setContentHeight(a.getLayoutDimension(R.styleable.ActionBar_height, 0));
        a.recycle();
        BaseMenuPresenter menuPresenter = this.menuPresenter;
        if (menuPresenter != null) {
            // ActionMenuPresenter is package-private in appcompat, so its onConfigurationChanged
            // (item limit from ActionBarPolicy, then onItemsChanged(true) on its menu) cannot be
            // called from here; the presenter rebuilds its item views for the new configuration.
            menuPresenter.updateMenuView(true);
        }
    }

    public int getAnimatedVisibility() {
        // While an animation runs, this reports the target: a view fading out to GONE reads as
        // GONE even though it is still VISIBLE.
        return this.currentAnimation != null ? this.visibilityListener.targetVisibility : getVisibility();
    }

    /**
     * These helpers bypass the setVisibility override, which would otherwise cancel the very
     * animation whose start or end callback is calling them.
     */
    public static void setVisibleInternal(AnimatedToolbarContainer container) {
        container.superSetVisibility(View.VISIBLE);
    }

    public static void setVisibilityInternal(AnimatedToolbarContainer container, int visibility) {
        container.superSetVisibility(visibility);
    }

    // Changes visibility without cancelling the running animation
    private void superSetVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change has an effect: it cancels any running animation, so that animation's
        // end callback no longer overrides this value.
        if (visibility != getVisibility()) {
            if (this.currentAnimation != null) {
                this.currentAnimation.cancel();
            }
            super.setVisibility(visibility);
        }
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public void setContentHeight(int height) {
        this.contentHeight = height;
        requestLayout();
    }

    @Override
    public final boolean onHoverEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            this.ignoreHover = false;
        }
        // After a hover enter that super did not handle, the rest of that hover is skipped until
        // exit or cancel. Returning true keeps hover events from reaching views behind the
        // container.
        if (!this.ignoreHover) {
            boolean handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                this.ignoreHover = true;
            }
        }
        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL) {
            this.ignoreHover = false;
        }
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            this.ignoreTouch = false;
        }
        // Touches follow the same pattern: a down that super did not handle makes the rest of the
        // gesture ignored until up or cancel, and true is returned regardless.
        if (!this.ignoreTouch) {
            boolean handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                this.ignoreTouch = true;
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.ignoreTouch = false;
        }
        return true;
    }

    public static int measureChildWidth(View child, int availableWidth, int childSpecMode) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the child may take up to availableWidth,
        // and the third argument is used as the height spec. Returns the width left, never
        // negative: with 200 available, a 150-wide child leaves 50 and a 250-wide child leaves 0.
        child.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, Integer.MIN_VALUE), childSpecMode);
        return Math.max(0, availableWidth - child.getMeasuredWidth());
    }

    public static int layoutChild(int left, int top, int bottom, View inFrontOf, boolean reverse) {
        int width = inFrontOf.getMeasuredWidth();
        int height = inFrontOf.getMeasuredHeight();
        // Centers the child vertically: top 10, bottom 56 and height 24 give childTop 26. With
        // reverse, the child ends at left, and the signed return moves the caller's position along
        // the row: left 100, width 40, reverse spans 60 to 100 and returns -40.
        int childTop = ((bottom - height) / 2) + top;
        if (reverse) {
            inFrontOf.layout(left - width, childTop, left, childTop + height);
        } else {
            inFrontOf.layout(left, childTop, left + width, childTop + height);
        }
        return reverse ? -width : width;
    }

    public final ViewPropertyAnimatorCompat animateVisibility(int visibility, long duration) {
        if (this.currentAnimation != null) {
            this.currentAnimation.cancel();
        }
        VisibilityAnimatorListener listener = this.visibilityListener;
        if (visibility == View.VISIBLE) {
            // A view that is not yet visible starts from alpha 0 so its fade-in can be seen; a
            // view that is already visible fades from its current alpha.
            if (getVisibility() != View.VISIBLE) {
                setAlpha(0f);
            }
            ViewPropertyAnimatorCompat anim = ViewCompat.animate(this);
            anim.alpha(1f);
            anim.setDuration(duration);
            this.currentAnimation = anim;
            listener.targetVisibility = visibility;
            anim.setListener(listener);
            return anim;
        }
        ViewPropertyAnimatorCompat anim = ViewCompat.animate(this);
        anim.alpha(0f);
        anim.setDuration(duration);
        this.currentAnimation = anim;
        listener.targetVisibility = visibility;
        anim.setListener(listener);
        return anim;
    }
}
