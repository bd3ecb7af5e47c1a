/*
 * Attach listener that keeps a PopupContainer reference but does nothing when the frame attaches
 * to or detaches from a window.
 */
package unnamed;

import androidx.appcompat.widget.ContentFrameLayout;

public final class ReportSettings implements ContentFrameLayout.OnAttachListener {
    public final PopupContainer container;

    public ReportSettings(PopupContainer container) {
        this.container = container;
    }

    @Override
    public void onAttachedFromWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }
}
