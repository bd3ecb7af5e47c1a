/*
 * Keeps the menu providers, a map from providers to lifecycle containers, and a callback for
 * invalidating the menu; the callback is only stored here.
 */
package unnamed;

import androidx.core.view.MenuProvider;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MenuHostHelper {

    /**
     * Copy-on-write lets menu providers be iterated while others are added or removed.
     */
    public final CopyOnWriteArrayList<MenuProvider> menuProviders = new CopyOnWriteArrayList<>();

    /**
     * Raw HashMap; its key and value types are not fixed here.
     */
    public final HashMap providerToLifecycleContainers = new HashMap<>();

    public final Runnable onInvalidateMenuCallback;

    public MenuHostHelper(Runnable onInvalidateMenuCallback) {

        this.onInvalidateMenuCallback = onInvalidateMenuCallback;
    }

    /**
     * Holds no fields.
     */
    public static final class LifecycleContainer {

    }
}
