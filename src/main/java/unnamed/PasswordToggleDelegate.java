package unnamed;

/**
 * Adds nothing of its own; it passes its constructor argument unchanged to IconDelegateBase.
 */
public final class PasswordToggleDelegate extends IconDelegateBase {
    public PasswordToggleDelegate(com.google.android.material.textfield.a textInputLayout) {
        super(textInputLayout);
    }
}
