/*
 * Detach hook for a hide-on-scroll behavior. When the view leaves the window, it unregisters the
 * behavior's touch-exploration listener from the accessibility manager and clears the behavior's
 * reference, so a later detach does not remove it again. Attaching does nothing.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

public final class HideOnScrollDetachListener implements View.OnAttachStateChangeListener {

    public final HideOnScrollBehavior behavior;

    public HideOnScrollDetachListener(HideOnScrollBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        TouchExplorationListener touchExplorationListener = behavior.touchExplorationListener;
        if (touchExplorationListener != null) {
            AccessibilityManager accessibilityManager = behavior.accessibilityManager;
            if (accessibilityManager != null) {
                accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
                // Cleared only after removal, so a missing manager leaves the listener set for a
                // later detach.
                behavior.touchExplorationListener = null;
            }
        }

    }
}
