/*
 * Supplies the bundle a SavedStateRegistry saves: it merges any restoredState with the bundle of
 * each SavedStateHandle held by the SavedStateHandlesVM, which is created lazily via
 * SavedStateModelFactory on the first saveState or getSavedStateModel call.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandlesVM;
import androidx.savedstate.SavedStateRegistry;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class SavedStateRegistryProvider implements SavedStateRegistry.SavedStateProvider {

    public boolean restored;
    public Bundle restoredState;
    public final SavedStateRegistry registry;
    public final Lazy lazyModel;

    public SavedStateRegistryProvider(SavedStateRegistry registry, SourceProvider defaultFactory) {
        this.registry = registry;
        lazyModel = LazyKt.lazy(new SavedStateModelFactory(defaultFactory));
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();

        // restoredState goes in first, so a handle saved under the same key replaces it.
        if (restoredState != null) bundle.putAll(restoredState);

        for (Map.Entry entry : getSavedStateModel().getHandles().entrySet()) {
            String key = (String) entry.getKey();
            Bundle state = ((SavedStateHandle) entry.getValue()).savedStateProvider().saveState();
            // Handles whose state is Bundle.EMPTY add no key.
            if (!Intrinsics.areEqual(state, Bundle.EMPTY)) bundle.putBundle(key, state);
        }

        // Each save clears restored, while restoredState is kept.
        restored = false;
        return bundle;
    }

    public final SavedStateHandlesVM getSavedStateModel() {
        return (SavedStateHandlesVM) lazyModel.getValue();
    }

}
