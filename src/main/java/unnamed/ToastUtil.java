/*
 * Shows a short toast from any thread by handing the work to the main thread's message queue.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Workers call it too, so the toast is posted to the main thread.
 */
public final class ToastUtil {

    public static void showToast(final Context context, final String text) {
        // A new Handler on the main looper queues the toast, so the caller returns at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
