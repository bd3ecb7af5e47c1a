/*
 * Passes a TextInputLayout to IconDelegateBase and adds no behavior of its own.
 */
package unnamed;

import com.google.android.material.textfield.TextInputLayout;

public final class PasswordToggleDelegate extends IconDelegateBase {
    public PasswordToggleDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }
}
