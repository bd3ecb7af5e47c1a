package unnamed;

import androidx.activity.OnBackPressedDispatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OnBackPressedAction extends ObjectHolder implements Function0 {

	public OnBackPressedAction(Object value) {
		super(value);
	}

	/**
	 * Calls onBackPressed() on the held dispatcher and returns Unit.
	 */
	@Override
	public final Object invoke() {
		((OnBackPressedDispatcher) this.value).onBackPressed();
		return Unit.INSTANCE;
	}
}
