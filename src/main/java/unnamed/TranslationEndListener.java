/*
 * When an animation finishes, puts the host's view back at zero Y translation and passes zero to
 * the host's setTranslation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class TranslationEndListener extends AnimatorListenerAdapter {
    public final ViewAnimatorHost host;

    public TranslationEndListener(ViewAnimatorHost host) {
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ViewAnimatorHost h = this.host;
        h.view.setTranslationY(0.0f);
        h.setTranslation(0.0f);
    }
}
