package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public final class OnBackPressedAction extends ObjectHolder implements Supplier {

	public OnBackPressedAction(Object value) {
		super(value);
	}

	/**
	 * Calls e() on the held dispatcher and returns the shared unit value.
	 */
	@Override
	public final Object invoke() {
		((OnBackPressedDispatcher) this.value).e();
		return DriverCardUtils.unit;
	}
}
