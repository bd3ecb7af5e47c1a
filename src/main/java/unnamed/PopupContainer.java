/*
 * Groups the mutable state of one action-mode popup in public fields; the callers read and write
 * these fields directly.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import androidx.core.view.ViewPropertyAnimatorCompat;

/**
 * State of an action-mode popup: its window, the view shown in it, the view that must be laid
 * out before it may fade in, and the fade that is running.
 */
public final class PopupContainer {
    public PopupWindow popupWindow;
    public View parentView;
    public View anchorView;
    public ViewPropertyAnimatorCompat animator;
    public boolean animate;
}
