/*
 * Checks and filters permission names before asking the system for them. The request is dropped if
 * any name is empty, and POST_NOTIFICATIONS is removed on releases before Android 13. The
 * remaining names go to Activity.requestPermissions through PermissionApi.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public final class PermissionHelper extends ContextCompat {
    public interface PermissionCallbacks {}

    public static final class PermissionApi {
        public static boolean shouldShowRationale(Activity activity, String perm) {
            return activity.shouldShowRequestPermissionRationale(perm);
        }

        /**
         * Casts its argument to OnSharedElementsReadyListener and signals that shared elements are
         * ready; an argument of any other type throws ClassCastException.
         */
        public static void invokeSharedElementsReady(Object listener) {
            ((SharedElementCallback.OnSharedElementsReadyListener) listener).onSharedElementsReady();
        }

        public static void requestPermissions(Activity activity, String[] perms, int requestCode) {
            activity.requestPermissions(perms, requestCode);
        }
    }

    public static void requestPermissions(Activity host, String[] perms, int requestCode) {
        HashSet<Integer> deniedPermissionIndexes = new HashSet<>();
        for (int i = 0; i < perms.length; i++) {
            // Any null or empty name stops the request and is reported through
            // Assertions.fail with the whole array.
            if (TextUtils.isEmpty(perms[i])) {
                Assertions.fail(Assertions.concat(new StringBuilder("Permission request for permissions "), Arrays.toString(perms), " must not contain null or empty values"));
                return;
            }
            // Each matching index is recorded, so duplicate entries are all removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(perms[i], "android.permission.POST_NOTIFICATIONS")) {
                deniedPermissionIndexes.add(i);
            }
        }
        int numDeniedPermissions = deniedPermissionIndexes.size();
        // Below API 33, a request for CAMERA plus POST_NOTIFICATIONS becomes just CAMERA, with the
        // original order kept; with no removals, the original array is passed on unchanged.
        String[] filteredPerms = numDeniedPermissions > 0 ? new String[perms.length - numDeniedPermissions] : perms;
        if (numDeniedPermissions > 0) {
            // If every name was removed, no request is made at all.
            if (numDeniedPermissions == perms.length) {
                return;
            }
            int filteredIdx = 0;
            for (int i = 0; i < perms.length; i++) {
                if (!deniedPermissionIndexes.contains(i)) {
                    filteredPerms[filteredIdx] = perms[i];
                    filteredIdx++;
                }
            }
        }
        if (host instanceof PermissionCallbacks) {
            PermissionCallbacks callbacks = (PermissionCallbacks) host;
        }
        PermissionApi.requestPermissions(host, filteredPerms, requestCode);
    }
}
