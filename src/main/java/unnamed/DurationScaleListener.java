package unnamed;

import android.animation.ValueAnimator;

/**
 * Copies each new system animator duration scale into holder.target.
 */
public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final AnimationScheduler.AnimationScaleHolder holder;

    public DurationScaleListener(AnimationScheduler.AnimationScaleHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(float value) {
        holder.target.roundCorners = value;
    }
}
