package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/**
 * Adapts the platform Animatable2 callback to an Animatable2Compat callback, forwarding start and
 * end with the same drawable.
 */
public final class DrawableAnimationCallback extends Animatable2.AnimationCallback {
    public final Animatable2Compat.AnimationCallback callback;

    public DrawableAnimationCallback(Animatable2Compat.AnimationCallback listener) {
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
