/*
 * Handler subclass with no behavior of its own; each constructor passes the looper, and optionally
 * a callback, straight to Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, @Nullable Handler.Callback callback) {
        super(looper, callback);
    }
}
