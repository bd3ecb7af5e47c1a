/*
 * Suppresses or resumes layout of a ViewGroup, calling ViewGroup.suppressLayout directly on API 29
 * and later and, on older releases, attempting it until it fails once.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;

public final class ViewGroupUtil {
    // Below API 29 the method may be missing; stop trying after the first failure
    public static boolean sTryHiddenSuppressLayout = true;

    public static void suppressLayout(ViewGroup group, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            Api.setSuppressLayout(group, suppress);
        } else if (sTryHiddenSuppressLayout) {
            try {
                Api.setSuppressLayout(group, suppress);
            } catch (NoSuchMethodError e) {
                // The flag is static and unsynchronized; once false, every later call on an older
                // release does nothing.
                sTryHiddenSuppressLayout = false;
            }
        }
    }

    public static final class Api {

        public static int getChildDrawingOrder(ViewGroup group, int i) {
            return group.getChildDrawingOrder(i);
        }

        public static void setSuppressLayout(ViewGroup group, boolean suppress) {
            group.suppressLayout(suppress);
        }
    }
}
