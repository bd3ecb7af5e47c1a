package unnamed;

import androidx.core.view.MenuProvider;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MenuHostHelper {

    /**
     * Copy-on-write lets callbacks be iterated while others are added or removed.
     */
    public final CopyOnWriteArrayList<MenuProvider> callbacks = new CopyOnWriteArrayList<>();

    public final HashMap callbackMap = new HashMap<>();

    public final Runnable fallbackCallback;

    public MenuHostHelper(Runnable fallbackCallback) {

        this.fallbackCallback = fallbackCallback;
    }

    public static final class CancellableCallback {

    }
}
