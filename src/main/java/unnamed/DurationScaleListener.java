package unnamed;

import android.animation.ValueAnimator;

import androidx.dynamicanimation.animation.AnimationHandler;

/**
 * Copies each new system animator duration scale into the handler's mDurationScale. It holds the
 * handler itself: AnimationHandler.DurationScaleChangeListener33's reference to it is not public.
 */
public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final AnimationHandler holder;

    public DurationScaleListener(AnimationHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(float value) {
        holder.mDurationScale = value;
    }
}
