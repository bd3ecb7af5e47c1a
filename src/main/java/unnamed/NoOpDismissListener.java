/*
 * Popup dismiss listener that ignores the dismiss event.
 */
package unnamed;

import android.widget.PopupWindow;

public final class NoOpDismissListener implements PopupWindow.OnDismissListener {

    @Override
    public final void onDismiss() {
    }

}
