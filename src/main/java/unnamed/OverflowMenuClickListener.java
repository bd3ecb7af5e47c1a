package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.appcompat.widget.ToolbarWidgetWrapper;

/**
 * Listener that sends a menu item built from the toolbar title to the window callback.
 */
public final class OverflowMenuClickListener implements View.OnClickListener {
	public final ActionMenuItem menuItem;
	public final CallbackToolbarWrapper toolbar;

	public OverflowMenuClickListener(CallbackToolbarWrapper toolbar) {
		this.toolbar = toolbar;
		Context context = toolbar.getContext();
		// The title read here is stored in the item; later reassigning the toolbar's title does
		// not update it.
		CharSequence title = toolbar.getTitle();
		ActionMenuItem item = new ActionMenuItem(context, 0, android.R.id.home, 0, 0, title);
		this.menuItem = item;
	}

	@Override
	public final void onClick(View view) {
		CallbackToolbarWrapper toolbar = this.toolbar;
		Window.Callback callback = toolbar.windowCallback;
		// Nothing is sent unless a window callback is set and menuPrepared is true; the feature id
		// passed is 0.
		if (callback != null && toolbar.menuPrepared) {
			callback.onMenuItemSelected(0, this.menuItem);
		}
	}
}
