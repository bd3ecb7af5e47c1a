/*
 * Holds a LinkedHashMap in access order, so each lookup moves its entry last.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class LruMap<K, V> {

    public final LinkedHashMap<K, V> map = new LinkedHashMap<>(0, .75f, true);
}
