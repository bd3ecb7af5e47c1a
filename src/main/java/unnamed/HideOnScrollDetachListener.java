package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

public final class HideOnScrollDetachListener implements View.OnAttachStateChangeListener {

    public final HideBottomViewOnScrollBehavior behavior;

    public HideOnScrollDetachListener(HideBottomViewOnScrollBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Nothing is needed when the view is attached.
     */
    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Unregisters the touch exploration listener when the view leaves the window.
        HideBottomViewOnScrollBehavior behavior = this.behavior;
        TouchExplorationListener touchExplorationListener = behavior.h;
        if (touchExplorationListener != null) {
            AccessibilityManager accessibilityManager = behavior.g;
            if (accessibilityManager != null) {
                accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
                // Cleared only after removal; without an accessibility manager the listener
                // reference stays.
                behavior.h = null;
            }
        }

    }
}
