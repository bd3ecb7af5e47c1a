/*
 * Adds two public fields to the library behavior and no logic; both start null until set, so
 * readers must handle null.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

/**
 * A HideBottomViewOnScrollBehavior that keeps its accessibility manager and touch exploration
 * listener where HideOnScrollDetachListener can reach them (both are private in the library).
 */
public class HideOnScrollBehavior<V extends View> extends HideBottomViewOnScrollBehavior<V> {
    public AccessibilityManager accessibilityManager;
    public TouchExplorationListener touchExplorationListener;
}
