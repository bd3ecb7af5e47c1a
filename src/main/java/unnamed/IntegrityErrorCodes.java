/*
 * Two static maps keyed by the integer error code; while empty, every get returns null, and both
 * are public and mutable, so they can be filled at run time.
 */
package unnamed;

import java.util.HashMap;

/**
 * Descriptions and IntegrityErrorCode anchors of Play Integrity's error codes. Their contents live
 * in the Integrity library, which is not among the served libraries, so both maps stay empty and an
 * IntegrityApiException message carries no text part.
 */
public final class IntegrityErrorCodes {
    public static final HashMap<Integer, String> descriptions = new HashMap<>();
    public static final HashMap<Integer, String> anchors = new HashMap<>();
}
