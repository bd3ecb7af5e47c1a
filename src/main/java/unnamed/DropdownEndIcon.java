/*
 * Plain mutable state with public fields that listeners write directly: a dirty flag for the
 * popup, when it was dismissed, and whether the end icon shows as checked.
 */
package unnamed;

/**
 * The dropdown end icon of a text field (material's DropdownMenuEndIconDelegate, package-private in
 * the library): the popup state its dismiss listener updates.
 */
public class DropdownEndIcon {
    public boolean popupDirty;
    public long popupDismissedAt;
    public boolean endIconChecked;

    public void setEndIconChecked(boolean checked) {
        this.endIconChecked = checked;
    }
}
