package unnamed;

import java.util.Objects;

public final class FragmentStateException extends RuntimeException {

    public final androidx.fragment.app.g fragment;

    public FragmentStateException(androidx.fragment.app.g fragment, String message) {
        super(message);

        // A null fragment throws NullPointerException after the message is set.
        Objects.requireNonNull(fragment);

        this.fragment = fragment;
    }
}
