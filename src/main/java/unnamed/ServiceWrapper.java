/*
 * Holds the service connection it is built around in a final field.
 */
package unnamed;

/**
 * Client object made around one service connection.
 */
public final class ServiceWrapper {
    public final ServiceHandle handle;

    public ServiceWrapper(ServiceHandle handle) {
        this.handle = handle;
    }
}
