package unnamed;

/**
 * The binder callback that BundleCallbackService hands its result to (probably Play Integrity's
 * service callback, which is not among the served libraries).
 */
public interface ResultCallback {
}
