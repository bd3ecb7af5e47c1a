/*
 * Reads versionName from the PackageManager's info for the app's own package name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as the package declares it.
 */
public final class VersionInfo {

    /** The versionName, or "" if the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name raises NameNotFoundException, which is returned as the empty
            // string instead of being propagated.
            return "";
        }
    }
}
