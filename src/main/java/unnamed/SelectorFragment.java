/*
 * Fragment base that collects listeners for selection changes of type S.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.OnSelectionChangedListener;

import java.util.LinkedHashSet;

public abstract class SelectorFragment<S> extends Fragment {

    /**
     * A LinkedHashSet keeps listeners in order of registration and drops a listener that is added
     * twice.
     */
    public final LinkedHashSet<OnSelectionChangedListener<S>> selectionListeners = new LinkedHashSet<>();

    public void addOnSelectionChangedListener(OnSelectionChangedListener<S> listener) {
        selectionListeners.add(listener);
    }
}
