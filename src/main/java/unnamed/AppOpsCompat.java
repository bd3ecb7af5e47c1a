/*
 * Looks up the AppOpsManager and reads an op's mode for a uid and package. getAppOpsManager's
 * result is meant to be passed into noteOp together with getOpPackageName's name.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * The API 29 app-op helpers that DriverCardUtils.checkOpPermission calls, as androidx.core's
 * AppOpsManagerCompat has them.
 */
public final class AppOpsCompat {

    public static AppOpsManager getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    /** The mode of op for uid and packageName (checked, as the library does); ignored without a manager. */
    public static int noteOp(AppOpsManager manager, String op, int uid, String packageName) {
        // A missing system service yields MODE_IGNORED instead of a NullPointerException.
        if (manager == null) {
            return AppOpsManager.MODE_IGNORED;
        }
        return manager.checkOpNoThrow(op, uid, packageName);
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }
}
