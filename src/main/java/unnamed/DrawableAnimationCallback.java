package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

/**
 * Adapts the platform Animatable2 callback to AnimationListener, forwarding start and end with the
 * same drawable.
 */
public final class DrawableAnimationCallback extends Animatable2.AnimationCallback {
    public final AnimationListener callback;

    public DrawableAnimationCallback(AnimationListener listener) {
        this.callback = listener;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        this.callback.onAnimationEnd(drawable);
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        this.callback.onAnimationStart(drawable);
    }
}
