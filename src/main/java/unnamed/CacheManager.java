/*
 * Holds named cache entries in insertion order and tears them all down. closeAll closes each
 * entry's stored values and then its registered Closeables, each under its own collection's lock.
 * It then releases the entry and finally empties the map, so a second call finds nothing.
 */
package unnamed;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CacheManager {
    public final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>();

    public final void closeAll() {
        for (CacheEntry entry : entries.values()) {
            HashMap values = entry.values;
            if (values != null) {
                synchronized (values) {
                    for (Object value : entry.values.values()) {
                        CacheEntry.closeQuietly(value);
                    }
                }
            }
            LinkedHashSet closeables = entry.closeables;
            if (closeables != null) {
                synchronized (closeables) {
                    Iterator iterator = entry.closeables.iterator();
                    while (iterator.hasNext()) {
                        CacheEntry.closeQuietly((Closeable) iterator.next());
                    }
                }
            }
            entry.release();
        }
        entries.clear();
    }
}
