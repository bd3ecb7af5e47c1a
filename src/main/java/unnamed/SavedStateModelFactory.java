package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Gets the HandlesViewModel from the owner's store.
 */
public final class SavedStateModelFactory extends LambdaBase implements Producer {
    public final SourceProvider provider;

    public SavedStateModelFactory(SourceProvider defaultFactory) {
        this.provider = defaultFactory;
    }

    @Override
    public final Object invoke() {
        ArrayList list = new ArrayList<>();
        ClassDescriptor modelClass = new KotlinClassRef(HandlesViewModel.class);
        list.add(new ModelInitializer(Objects.requireNonNull(modelClass.getJavaClass())));
        ModelInitializer[] initializers;
        // The factory receives a copy of the initializer array, which holds only HandlesViewModel.
        InitializerFactory factory = new InitializerFactory(Arrays.copyOf(initializers = (ModelInitializer[]) list.toArray(new ModelInitializer[0]), initializers.length));
        SourceProvider owner;
        // The extras are the owner's k() result when the owner implements
        // HasDefaultViewModelProviderFactory, otherwise Extras.Empty. The fixed key makes repeated
        // lookups in the same store return one instance.
        return (HandlesViewModel) new ViewModelProvider((owner = this.provider).getSource(), factory, owner instanceof HasDefaultViewModelProviderFactory
                ? ((HasDefaultViewModelProviderFactory) owner).k() : Extras.Empty.INSTANCE).get("androidx.lifecycle.internal.SavedStateHandlesVM", HandlesViewModel.class);
    }
}
