/*
 * Abstract holder of two read-only properties: the update type, and whether asset pack deletion is
 * allowed.
 */
package unnamed;

/**
 * Options of an in-app update (Play Core's AppUpdateOptions; the app-update library is not among
 * the served libraries).
 */
public abstract class UpdateOptions {
    public abstract int getAppUpdateType();

    public abstract boolean allowsAssetPackDeletion();
}
