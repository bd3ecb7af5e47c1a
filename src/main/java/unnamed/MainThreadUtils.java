/*
 * Posts a ResultNotifier built from the arguments onto a fresh main-looper Handler, so it always
 * runs later on the main thread, even when called from there.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadUtils {

    public static void runOnMainThread(BaseActivity activity, Handler handler, boolean firstFlag, boolean secondFlag) {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new ResultNotifier(activity, handler, firstFlag, secondFlag));
    }
}
