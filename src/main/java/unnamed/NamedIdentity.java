/*
 * Abstract type that exposes a name and a boxed Long id.
 */
package unnamed;

public abstract class NamedIdentity {
    public abstract String getName();

    public abstract Long getId();
}
