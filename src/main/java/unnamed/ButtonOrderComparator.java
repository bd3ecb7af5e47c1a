package unnamed;

import com.google.android.material.button.MaterialButton;

import java.util.Comparator;

public final class ButtonOrderComparator implements Comparator {
	public final com.google.android.material.button.a buttonGroup;

	public ButtonOrderComparator(com.google.android.material.button.a buttonGroup) {
		this.buttonGroup = buttonGroup;
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		MaterialButton first = (MaterialButton)obj1;
		MaterialButton second = (MaterialButton)obj2;
		int result = Boolean.valueOf(first.o).compareTo(Boolean.valueOf(second.o));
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
