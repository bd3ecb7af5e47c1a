package unnamed;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import java.util.Map;
import java.util.Set;

/**
 * Saves the restored state that is still held, together with the state of every registered handle.
 */
public final class SavedStateRegistryProvider implements SavedStateRegistry.SavedStateProvider {

    public boolean restored;
    public Bundle restoredState;
    public final SavedStateRegistry registry;
    public final LazyValue lazyModel;

    public SavedStateRegistryProvider(SavedStateRegistry registry, SourceProvider defaultFactory) {
        this.registry = registry;
        lazyModel = new LazyValue(new SavedStateModelFactory(defaultFactory));
    }

    @Override
    public final Bundle a() {
        Bundle bundle = new Bundle();

        // Restored entries go in first, so a handle with the same key replaces them.
        if (restoredState != null) bundle.putAll(restoredState);

        for (Map.Entry entry : (Set<Map.Entry>) getSavedStateModel().handles.entrySet()) {
            String key = (String) entry.getKey();
            Bundle state = ((StateHandle) entry.getValue()).savedStateProvider.a();
            // Handles whose state equals Bundle.EMPTY are left out of the bundle.
            if (!DriverCardUtils.equalsNullSafe(state, Bundle.EMPTY)) bundle.putBundle(key, state);
        }

        // restored is cleared each time state is saved.
        restored = false;
        return bundle;
    }

    public final HandlesViewModel getSavedStateModel() {
        // The model is created on first access and reused after that.
        return (HandlesViewModel) lazyModel.getValue();
    }

}
