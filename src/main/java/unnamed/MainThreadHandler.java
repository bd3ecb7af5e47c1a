/*
 * Handler subclass whose constructors forward the given looper, and the optional callback, to
 * Handler, so messages run on that looper's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public class MainThreadHandler extends Handler {


    public MainThreadHandler(Looper looper) {
        super(looper);
        Looper.getMainLooper();
    }

    public MainThreadHandler(Looper looper, @Nullable Handler.Callback callback) {
        super(looper, callback);
    }
}
