/*
 * Abstract base that fixes the TextInputLayout at construction; subclasses reach it through the
 * final field and cannot rebind it.
 */
package unnamed;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Base of the delegates that run the end icon of one TextInputLayout.
 */
public abstract class IconDelegateBase {
    public final TextInputLayout textInputLayout;

    public IconDelegateBase(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }
}
