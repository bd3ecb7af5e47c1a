/*
 * A Binder subclass whose constructor accepts an int and ignores it, keeping no state of its own.
 */
package unnamed;

import android.os.Binder;

/**
 * Base of the binder stubs copied from Play services (their own binder base, built with the
 * interface descriptor; the copies pass 0 in its place).
 */
public class StubBase extends Binder {
    public StubBase(int descriptor) {
    }
}
