/*
 * Shows an informational popup menu whose one item is retitled with the device's default time
 * zone. Every Europe/ in the zone id is removed, so Europe/Berlin shows as Berlin while
 * America/New_York stays as it is.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.TimeZone;

import unnamed.Assertions;
import unnamed.MenuDividerHelper;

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
		// The popup is anchored to the container, not to the tapped view.
		PopupMenu popupMenu = new PopupMenu(context, container);
		MenuInflater inflater = popupMenu.getMenuInflater();
		Menu menu = popupMenu.getMenu();
		inflater.inflate(2131558411, menu);
		MenuDividerHelper.enableGroupDividers(menu);
		MenuItem item = menu.findItem(2131230984);
		// The zone id is read at each click, so a change of the device zone shows on the next
		// opening.
		String title = context.getString(2131821516,
				TimeZone.getDefault().getID().replace("Europe/", ""));
		item.setTitle(title);
		// The items only inform: a click on one is taken and does nothing.
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public final boolean onMenuItemClick(MenuItem menuItem) {
				return true;
			}
		});
		popupMenu.show();
	}
}
