package unnamed;

import android.os.Build;
import android.view.Menu;

import androidx.core.internal.view.SupportMenu;

/**
 * Helper class for enabling group dividers on menus.
 */
public final class MenuDividerHelper {
	/**
	 * Enables group dividers on the menu. Menus that are not a {@link SupportMenu}
	 * are only handled on API 28 and above.
	 *
	 * @param menu The menu to enable group dividers on.
	 */
	public static void enableGroupDividers(Menu menu) {
		if (menu instanceof SupportMenu) {
			((SupportMenu) menu).setGroupDividerEnabled(true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Below API 28 a plain Menu has no setGroupDividerEnabled, so the call is skipped.
			Api28Impl.setGroupDividers(menu, true);
		}
	}

	/**
	 * Keeps the API 28 call in its own class, reached only after the version check.
	 */
	public static final class Api28Impl {
		public static void setGroupDividers(Menu menu, boolean enabled) {
			menu.setGroupDividerEnabled(enabled);
		}
	}
}
