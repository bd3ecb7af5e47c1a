package unnamed;

import com.google.android.material.datepicker.d$a;

import java.util.LinkedHashSet;

public abstract class SelectorFragment<S> extends androidx.fragment.app.g {

    /**
     * Keeps registration order and drops a listener added twice.
     */
    public final LinkedHashSet<OnSelectionListener<S>> selectionListeners = new LinkedHashSet<>();

    public void addOnSelectionChangedListener(d$a listener) {
        selectionListeners.add(listener);
    }
}
