/*
 * A single shared Object that marks a slot by identity, so callers test it with ==.
 */
package unnamed;

/**
 * Marker stored in a value slot of LongKeyedArray whose entry was removed (androidx.collection's
 * DELETED, private in the library).
 */
public final class CollectionSentinels {
    public static final Object DELETED = new Object();
}
