/*
 * Immutable box: of and the constructor both wrap the value, and get returns that same reference,
 * null included.
 */
package unnamed;

/**
 * Hands out the one object it was made with.
 */
public final class Provider {
    public final Object value;

    public Provider(Object value) {
        this.value = value;
    }

    public static Provider of(Object value) {
        return new Provider(value);
    }

    public Object get() {
        return value;
    }
}
