/*
 * Reports whether one file was stored; it is called on the thread that ran SaveRunnable, after the
 * refresh broadcast.
 */
package unnamed;

/**
 * Told when SaveRunnable has finished with one file; saved is false when it was not stored.
 */
public interface SaveCallback {
    void onSaved(boolean saved);
}
