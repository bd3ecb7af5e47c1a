package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.SavedStateHandlesVM;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.InitializerViewModelFactory;
import androidx.lifecycle.viewmodel.ViewModelInitializer;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Gets the SavedStateHandlesVM from the owner's store.
 */
public final class SavedStateModelFactory extends Lambda implements Function0 {
    public final SourceProvider provider;

    public SavedStateModelFactory(SourceProvider defaultFactory) {
        super(0);
        this.provider = defaultFactory;
    }

    @Override
    public final Object invoke() {
        ArrayList list = new ArrayList<>();
        KClass modelClass = new ClassReference(SavedStateHandlesVM.class);
        list.add(new ViewModelInitializer(JvmClassMappingKt.getJavaClass(modelClass), extras -> new SavedStateHandlesVM()));
        ViewModelInitializer[] initializers;
        // The factory receives a copy of the initializer array, which holds only
        // SavedStateHandlesVM.
        InitializerViewModelFactory factory = new InitializerViewModelFactory(Arrays.copyOf(initializers = (ViewModelInitializer[]) list.toArray(new ViewModelInitializer[0]), initializers.length));
        SourceProvider owner;
        // The extras are the owner's default creation extras when the owner implements
        // HasDefaultViewModelProviderFactory, otherwise CreationExtras.Empty. The fixed key makes
        // repeated lookups in the same store return one instance.
        return (SavedStateHandlesVM) new ViewModelProvider((owner = this.provider).getSource(), factory, owner instanceof HasDefaultViewModelProviderFactory
                ? ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelCreationExtras() : CreationExtras.Empty.INSTANCE).get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM.class);
    }
}
