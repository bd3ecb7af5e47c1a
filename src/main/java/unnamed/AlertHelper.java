/*
 * Both methods post a ShowAlertRunnable to the main looper through a new Handler, so they return
 * at once and the alert appears later. The last argument, 0 or 1, picks what the button does.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One-button alerts. Workers call it too, so the alert is posted to the main thread.
 */
public final class AlertHelper {

    /** An alert that closes itself with its button. */
    public static void show(Context context, String title, String message) {
        // The message is passed before the title, the reverse of this method's parameter order.
        new Handler(Looper.getMainLooper()).post(new ShowAlertRunnable(context, message, title, 0));
    }

    /** An alert whose button closes the app: the free version does not run on a wrong clock. */
    public static void showFreeVersionMessage(Activity activity, String title, String message) {
        new Handler(Looper.getMainLooper()).post(new ShowAlertRunnable(activity, message, title, 1));
    }
}
