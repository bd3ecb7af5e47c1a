/*
 * Lets a hide-on-scroll behavior bring its view back when touch exploration is turned on. The mode
 * chosen at construction decides which behavior class the stored behavior is cast to. The flag
 * passed in is true when touch exploration is enabled.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

/**
 * A {@link AccessibilityManager.TouchExplorationStateChangeListener} that lets a hide-on-scroll
 * behavior bring its view back when touch exploration is turned on.
 */
public final class TouchExplorationListener
        implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final int mode;
    public final CoordinatorLayout.Behavior behavior;
    public final View view;

    public TouchExplorationListener(@NonNull CoordinatorLayout.Behavior behavior, @NonNull View view, int mode) {
        this.mode = mode;
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean touchExplorationStateChanged) {
        switch (mode){
            // Mode 0 expects a HideBottomViewOnScrollBehavior; a different behavior type would
            // throw ClassCastException here.
            case 0 -> {
                HideBottomViewOnScrollBehavior behavior = (HideBottomViewOnScrollBehavior) this.behavior;

                // The view slides up only when exploration is enabled and the view is currently
                // scrolled down; turning exploration off changes nothing.
                if (touchExplorationStateChanged && behavior.isScrolledDown()) {
                    behavior.slideUp(view);
                }
            }
        // Every mode other than 0 expects a HideViewOnScrollBehavior.
        default -> {
                HideViewOnScrollBehavior behavior = (HideViewOnScrollBehavior) this.behavior;

                // This branch also requires the behavior to be disabled on touch exploration, so
                // the view slides back in only if hiding is switched off and the view is scrolled
                // out.
                if (behavior.isDisabledOnTouchExploration() && touchExplorationStateChanged && behavior.isScrolledOut()) {
                    behavior.slideIn(view);
                }
            }
        }


    }
}
