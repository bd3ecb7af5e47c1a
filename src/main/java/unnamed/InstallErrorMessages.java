/*
 * Two static maps keyed by the integer error code; while empty, every get returns null, and both
 * are public and mutable, so they can be filled at run time.
 */
package unnamed;

import java.util.HashMap;

/**
 * Texts and InstallErrorCode names of Play Core's install error codes. Their contents live in the
 * app-update library, which is not among the served libraries, so both maps stay empty and an
 * InstallErrorException message carries no text part.
 */
public final class InstallErrorMessages {
    public static final HashMap<Integer, String> messages = new HashMap<>();
    public static final HashMap<Integer, String> codeNames = new HashMap<>();
}
