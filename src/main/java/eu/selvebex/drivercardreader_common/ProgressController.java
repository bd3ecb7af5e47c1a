/*
 * Splits the work between the UI and the worker. show and hide change views and must run on the UI
 * thread. onProgress is the ActivityCalculator.Progress callback: it only stores the value in a
 * volatile field that the screen can read, and it never touches views. unit tells the reader of
 * that field how to interpret the number.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import unnamed.ActivityCalculator;

/**
 * The animated progress icon of the long-running screens (the fines calculation, the card read):
 * show() spins the icon, hide() stops and hides it. The worker reports into progress, in percent
 * (Mode.non) or in bytes read (Mode.bytes), from its own thread.
 */
public final class ProgressController implements ActivityCalculator.Progress {
    public enum Mode {non, bytes}

    public final Activity activity;
    public final ImageView image;
    public Mode unit;
    /**
     * volatile because the worker writes it and the UI thread reads it, with no lock between them.
     */
    public volatile int progress;

    public ProgressController(Activity activity, ImageView image, Mode unit) {
        this.activity = activity;
        this.image = image;
        this.unit = unit;
    }

    public void show() {
        // Rotates about the icon's centre (0.5 of its own width and height), one full turn per
        // 1000 ms, repeating until hide.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        image.setVisibility(View.VISIBLE);
        image.startAnimation(spin);
    }

    public void hide() {
        // The animation is cleared before the view is hidden, so a later show starts a fresh spin.
        image.clearAnimation();
        image.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(int percent) {
        progress = percent;
    }
}
