/*
 * Callers receive whatever Object the implementation returns, with no constraint on its type or
 * reuse.
 */
package unnamed;

/**
 * Hands out one object on each call.
 */
public interface Supplier {
    Object get();
}
