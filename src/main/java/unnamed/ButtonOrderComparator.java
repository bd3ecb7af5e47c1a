/*
 * Orders the MaterialButtons of one toggle group. Unchecked buttons come before checked ones, then
 * unpressed before pressed, and remaining ties go by child position in the group.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class ButtonOrderComparator implements Comparator {
	public final MaterialButtonToggleGroup buttonGroup;

	public ButtonOrderComparator(MaterialButtonToggleGroup buttonGroup) {
		this.buttonGroup = buttonGroup;
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		// Both arguments must be MaterialButtons or these casts throw ClassCastException. Example:
		// two unchecked, unpressed buttons at child indexes 2 and 0 give Integer.compare(2, 0) =
		// 1, so the one at index 0 sorts first.
		MaterialButton first = (MaterialButton)obj1;
		MaterialButton second = (MaterialButton)obj2;
		int result = Boolean.valueOf(first.isChecked()).compareTo(Boolean.valueOf(second.isChecked()));
		if (result == 0) {
			boolean isPressed1 = first.isPressed();
			boolean isPressed2 = second.isPressed();
			result = Boolean.valueOf(isPressed1).compareTo(Boolean.valueOf(isPressed2));
			if (result == 0) {
				result = Integer.compare(this.buttonGroup.indexOfChild(first), this.buttonGroup.indexOfChild(second));
			}
		}
		return result;

	}
}
