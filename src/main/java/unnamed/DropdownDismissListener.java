/*
 * When the dropdown closes, marks the DropdownEndIcon's popup dirty, stamps the dismissal time
 * from the uptime clock, and unchecks the end icon, in that order.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {

    public final DropdownEndIcon dropdown;

    public DropdownDismissListener(final DropdownEndIcon dropdown) {
        this.dropdown = dropdown;
    }

    @Override
    public void onDismiss() {
        dropdown.popupDirty = true;
        dropdown.popupDismissedAt = SystemClock.uptimeMillis();

        dropdown.setEndIconChecked(
                false
        );
    }
}
