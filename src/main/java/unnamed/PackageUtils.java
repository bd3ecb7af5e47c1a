/*
 * One wrapper around PackageManager.getPackageInfo.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {

    /**
     * Throws NameNotFoundException when the package is not installed; the Pro+ promo relies on
     * that to learn whether the companion app is there.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Flags 0 ask for no extra parts such as activities or signatures; the exception is left
        // to the caller.
        return context.getPackageManager().getPackageInfo(packageName, 0);
    }
}
