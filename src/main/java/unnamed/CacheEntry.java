/*
 * Base for cached entries that subclasses extend. values maps tags to objects, and closeables
 * keeps insertion order, so resources are closed in the order they were added. closeQuietly closes
 * a single value and ignores values that are not Closeable.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * One entry of CacheManager, as androidx.lifecycle's ViewModel keeps it: a bag of tagged values and
 * a set of closeables, both closed when the entry is cleared, then release().
 */
public abstract class CacheEntry {
    public final HashMap<String, Object> values = new HashMap<>();
    public final LinkedHashSet<Closeable> closeables = new LinkedHashSet<>();

    /** Called once the values and closeables are closed (ViewModel.onCleared). */
    public void release() {
    }

    /** Closes the value if it is Closeable; a failing close is rethrown unchecked. */
    public static void closeQuietly(Object value) {
        if (value instanceof Closeable) {
            try {
                ((Closeable) value).close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
