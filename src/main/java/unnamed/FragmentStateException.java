/*
 * Unchecked exception that carries the fragment whose state caused it, along with the message.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class FragmentStateException extends RuntimeException {

    public final Fragment fragment;

    public FragmentStateException(Fragment fragment, String message) {
        super(message);

        // A null fragment throws NullPointerException while the exception is being built.
        Objects.requireNonNull(fragment);

        this.fragment = fragment;
    }
}
