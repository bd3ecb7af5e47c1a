package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TimeZone;

import unnamed.Assertions;
import unnamed.MenuDividerHelper;
import unnamed.MenuInflaterHelper;
import unnamed.PopupMenuHelper;

/**
 * Builds a new popup menu on every click, anchored to menuContainer.
 */
public final class TimezoneMenuClickListener implements View.OnClickListener {
	public final Context context;
	public final LinearLayout menuContainer;
	public final TextView anchorView;

	public TimezoneMenuClickListener(Context context, LinearLayout menuContainer, TextView anchorView) {
		super();
		this.context = context;
		this.menuContainer = menuContainer;
		this.anchorView = anchorView;
	}

	@Override
	public final void onClick(View view) {
		LinearLayout container = this.menuContainer;
		Context context = this.context;
		PopupMenuHelper popupMenu = new PopupMenuHelper(context, container);
		MenuInflaterHelper inflater = new MenuInflaterHelper(context);
		androidx.appcompat.view.menu.f menu = popupMenu.menu;
		inflater.inflate(2131558411, menu);
		MenuDividerHelper.enableGroupDividers(menu);
		MenuItem item = menu.findItem(2131230984);
		// The "Europe/" prefix is dropped from the time zone id, so "Europe/Berlin" shows as
		// "Berlin". Other ids stay whole.
		String title = context.getString(2131821516,
				TimeZone.getDefault().getID().replace("Europe/", ""));
		item.setTitle(title);
		popupMenu.callback = new androidx.appcompat.view.menu.i.a() {
			public final void a(androidx.appcompat.view.menu.i popup) {
			}

			public final boolean b(androidx.appcompat.view.menu.i popup) {
				return true;
			}

			public final boolean m(androidx.appcompat.view.menu.f menuBuilder, MenuItem menuItem) {
				return true;
			}
		};
		// Nothing more happens when popup.b() returns true. Assertions.fail is reached only when
		// popup.e is null.
		androidx.appcompat.view.menu.i popup = popupMenu.popup;
		if (popup.b()) {
			return;
		}

		if (popup.e != null) {
			popup.d(0, 0, false, false);
		} else {
			Assertions.fail("MenuPopupHelper cannot be used without an anchor");
		}

	}
}
