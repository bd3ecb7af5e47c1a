/*
 * Runnable whose effect depends on mode. Mode 1 recreates the held activity, and every other mode
 * returns without doing anything.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Posted by LanguageViews.postIfActivity once a language was chosen. Mode 1 recreates the
 * activity, whose attachBaseContext then applies the new language to every label.
 */
public final class ContextHandlerRunnable implements Runnable {
    public final Context context;
    public final Handler handler;
    public final int mode;

    public ContextHandlerRunnable(Context context, Handler handler, int mode) {
        this.context = context;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Mode 1 requires context to be an Activity; any other context makes the cast throw
        // ClassCastException.
        if (mode == 1) {
            ((Activity) context).recreate();
        }
    }
}
