/*
 * Adds two public fields to ToolbarWidgetWrapper and passes the constructor arguments straight
 * through. Nothing here sets the fields, so they stay null and false until assigned.
 */
package unnamed;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ToolbarWidgetWrapper;

/**
 * A ToolbarWidgetWrapper that keeps its window callback and menu-prepared flag where
 * OverflowMenuClickListener can read them (the library's own are not public).
 */
public class CallbackToolbarWrapper extends ToolbarWidgetWrapper {
    public Window.Callback windowCallback;
    public boolean menuPrepared;

    public CallbackToolbarWrapper(Toolbar toolbar, boolean style) {
        super(toolbar, style);
    }
}
