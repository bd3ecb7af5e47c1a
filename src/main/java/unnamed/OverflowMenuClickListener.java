package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Listener that sends a menu item built from the toolbar title to the window callback.
 */
public final class OverflowMenuClickListener implements View.OnClickListener {
	public final ToolbarMenuItem menuItem;
	public final androidx.appcompat.widget.e toolbar;

	public OverflowMenuClickListener(androidx.appcompat.widget.e toolbar) {
		this.toolbar = toolbar;
		Context context = toolbar.a.getContext();
		// The title read here is stored in the item; later reassigning the toolbar's title does
		// not update it.
		CharSequence title = toolbar.h;
		ToolbarMenuItem item = new ToolbarMenuItem();
		item.numericModifiers = 4096;
		item.alphabeticModifiers = 4096;
		item.iconTintList = null;
		item.iconTintMode = null;
		item.hasIconTint = false;
		item.hasIconTintMode = false;
		item.flags = 16;
		item.context = context;
		item.title = title;
		this.menuItem = item;
	}

	@Override
	public final void onClick(View view) {
		androidx.appcompat.widget.e toolbar = this.toolbar;
		Window.Callback callback = toolbar.k;
		// Nothing is sent unless a window callback is set and flag l is true; the feature id
		// passed is 0.
		if (callback != null && toolbar.l) {
			callback.onMenuItemSelected(0, this.menuItem);
		}
	}
}
