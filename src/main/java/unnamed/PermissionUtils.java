/*
 * Static pass-throughs to the androidx and AppOps calls behind the app-op permission check.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * The app-op helpers that DriverCardUtils.checkOpPermission (a copy of androidx.core's
 * PermissionChecker) calls; each goes to the library or the framework call it stands for.
 */
public final class PermissionUtils {

    public static String permissionToOp(String permission) {
        // Gives null when the permission has no app op, so callers must handle that case.
        return AppOpsManagerCompat.permissionToOp(permission);
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return ContextCompat.getSystemService(context, serviceClass);
    }

    /** Notes the op on behalf of packageName, as AppOpsManagerCompat.noteProxyOpNoThrow does. */
    public static int checkOp(AppOpsManager manager, String op, String packageName) {
        return manager.noteProxyOpNoThrow(op, packageName);
    }
}
