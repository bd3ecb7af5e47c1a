/*
 * Base class whose subclasses read value but cannot replace it.
 */
package unnamed;

/**
 * Keeps the one object a small callback acts on, fixed at construction.
 */
public class ObjectHolder {
    public final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }
}
