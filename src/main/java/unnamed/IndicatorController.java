/*
 * Builds and drives the caption row under a TextInputLayout: addIndicatorView lazily creates a
 * horizontal row holding a weighted frame for the helper and error views, and removeIndicatorView
 * hides the row when its count returns to zero. The shown caption is tracked as an int state (1
 * helper, 2 error, 0 none); setIndicatorState moves between states either through an AnimatorSet
 * kept in animator or by switching visibility at once. Durations and interpolators are read once
 * in the constructor, and every transition that changes state ends by refreshing the layout's
 * drawable state.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.animation.AnimatorSetCompat;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public final class IndicatorController {
    public final int fadeInDuration;
    public final int fadeOutDuration;
    public final float captionTranslationYPx;
    public final int translationDuration;
    public final Context context;
    public final TimeInterpolator fadeInInterpolator;
    public final TimeInterpolator fadeOutInterpolator;
    public final TimeInterpolator translationInterpolator;
    public final TextInputLayout inputLayout;
    public LinearLayout indicatorArea;
    public int indicatorCount;
    public FrameLayout errorFrameLayout;

    public CharSequence errorText;
    public boolean errorEnabled;
    public IndicatorTextView errorView;
    public int errorTextAppearance;
    public ColorStateList errorColor;
    public CharSequence helperText;
    public boolean helperTextEnabled;
    public IndicatorTextView helperTextView;
    public int helperTextAppearance;
    public ColorStateList helperTextColor;
    public CharSequence errorContentDescription;
    public int pendingState;
    public int captionState;
    public int counterTextAppearance;
    public Typeface typeface;
    public AnimatorSet animator;

    public IndicatorController(TextInputLayout inputLayout) {
        context = inputLayout.getContext();
        this.inputLayout = inputLayout;
        // Distance the incoming caption slides down from when one visible caption replaces
        // another.
        captionTranslationYPx =
                context
                        .getResources()
                        .getDimensionPixelSize(2131099793);
        // 217 and 167 are passed along as default durations in milliseconds; the slide and the two
        // fades each keep their own value.
        translationDuration =
                MotionThemeUtils.resolveDuration(context, 2130903962, 217);
        fadeInDuration = MotionThemeUtils.resolveDuration(context, 2130903958, 167);
        fadeOutDuration = MotionThemeUtils.resolveDuration(context, 2130903962, 167);
        translationInterpolator = MotionThemeUtils.resolveInterpolator(
                context, 2130903967,
                Interpolators.fastOutSlowInInterpolator);
        fadeInInterpolator = MotionThemeUtils.resolveInterpolator(
                context, 2130903967,
                Interpolators.linearInterpolator);
        fadeOutInterpolator = MotionThemeUtils.resolveInterpolator(
                context, 2130903970,
                Interpolators.linearInterpolator);
    }

    public void addIndicatorView(IndicatorTextView indicatorView, int index) {
        // The row and its frame are created on the first add only; both stay attached afterwards,
        // even when every indicator has been removed.
        if (indicatorArea == null && errorFrameLayout == null) {
            Context context = this.context;
            indicatorArea = new LinearLayout(context);
            indicatorArea.setOrientation(LinearLayout.HORIZONTAL);
            inputLayout.addView(
                    indicatorArea,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            errorFrameLayout = new FrameLayout(context);
            // Zero width with weight 1 lets the frame fill whatever width the other indicators
            // leave, so views appended later sit at the row's end at their natural width.
            LinearLayout.LayoutParams errorFrameLayoutParams =
                    new LinearLayout.LayoutParams(
                            /* width= */ 0,
                            /* height= */ ViewGroup.LayoutParams.WRAP_CONTENT,
                            /* weight= */ 1f);
            indicatorArea.addView(errorFrameLayout, errorFrameLayoutParams);
            // Without an edit text there is nothing to mirror; updateIndicatorPadding would return
            // at once anyway.
            if (inputLayout.getEditText() != null) {
                updateIndicatorPadding();
            }
        }
        // Indices 0 and 1 share the frame, stacked on top of each other so the helper and error
        // views occupy one slot; any other index is appended to the row.
        if (index == 0 || index == 1) {
            errorFrameLayout.setVisibility(View.VISIBLE);
            errorFrameLayout.addView(indicatorView);
        } else {
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicatorArea.addView(indicatorView, lp);
        }
        indicatorArea.setVisibility(View.VISIBLE);
        // Must be balanced by removeIndicatorView, which hides the row once the count is back to
        // 0.
        indicatorCount++;
    }

    /**
     * At normal font scale, start and end padding mirror the edit text. From font scale 1.3 both
     * come from one dimension resource instead. Bottom padding is always 0.
     */
    public void updateIndicatorPadding() {
        // Skipped until the row exists and an edit text is attached; addIndicatorView calls this
        // again when it builds the row.
        if (indicatorArea == null || inputLayout.getEditText() == null) {
            return;
        }
        View editText = inputLayout.getEditText();
        Context context = this.context;
        boolean isFontScaleLarge = MaterialResources.isFontScaleAtLeast1_3(context);
        LinearLayout area = indicatorArea;
        int paddingStart = editText.getPaddingStart();
        int paddingStart2 =
                (isFontScaleLarge
                        ? context.getResources().getDimensionPixelSize(2131100452)
                        : paddingStart);
        // Top padding never comes from the edit text; one of two dimension resources is picked by
        // the font-scale test.
        int paddingTop = (isFontScaleLarge
                ? context.getResources().getDimensionPixelSize(2131100453)
                : context.getResources().getDimensionPixelSize(2131100451));
        int paddingEnd = editText.getPaddingEnd();
        int paddingEnd2 = isFontScaleLarge
                ? context.getResources().getDimensionPixelSize(2131100452)
                : paddingEnd;
        area.setPaddingRelative(paddingStart2, paddingTop, paddingEnd2, 0);
    }

    public void cancelAnimator() {
        // Cancelling makes the set call the listener's onAnimationEnd, so captionState is
        // committed to the target state and animator becomes null.
        if (animator != null) {
            animator.cancel();
        }
    }

    // Fades the view in when it becomes the shown caption and out when it stops being it.
    public void addFadeAnimators(
            ArrayList<Animator> animators,
            boolean isEnabled,
            IndicatorTextView filterTextView,
            int infoTextStartMarginStartDp,
            int infoTextStartMarginTop,
            int infoTextStartMarginEnd) {
        // A missing or disabled view gets no animator and keeps its current alpha and position.
        if (filterTextView == null || !isEnabled) {
            return;
        }
        // Only a view entering or leaving the shown caption is animated. Example: from 1 to 2, the
        // error view (2) equals the target and fades in, while the helper view (1) equals the
        // source and fades out.
        if (infoTextStartMarginStartDp == infoTextStartMarginEnd
                || infoTextStartMarginStartDp == infoTextStartMarginTop) {
            boolean show = infoTextStartMarginEnd == infoTextStartMarginStartDp;
            int duration = show ? fadeInDuration : fadeOutDuration;
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(filterTextView, View.ALPHA, show ? 1 : 0);
            fadeOut.setDuration(duration);
            fadeOut.setInterpolator(show ? fadeInInterpolator : fadeOutInterpolator);
            // When a caption replaces another (from not 0), the fade-in waits fadeOutDuration so
            // the outgoing view fades first; coming from state 0 it starts at once.
            if (infoTextStartMarginEnd == infoTextStartMarginStartDp
                    && infoTextStartMarginTop != 0) {
                fadeOut.setStartDelay(fadeOutDuration);
            }
            animators.add(fadeOut);
            if (infoTextStartMarginEnd == infoTextStartMarginStartDp
                    && infoTextStartMarginTop != 0) {
                // Under the same condition the incoming view also slides from
                // captionTranslationYPx above its place down to 0 over translationDuration, after
                // the same delay.
                ObjectAnimator progressBarPaddingAnimator = ObjectAnimator.ofFloat(
                        filterTextView,
                        View.TRANSLATION_Y,
                        -captionTranslationYPx,
                        0);
                progressBarPaddingAnimator.setDuration(translationDuration);
                progressBarPaddingAnimator.setInterpolator(translationInterpolator);
                progressBarPaddingAnimator.setStartDelay(fadeOutDuration);
                animators.add(progressBarPaddingAnimator);
            }
        }
    }

    // Caption states: 1 shows helperTextView, 2 shows errorView, anything else shows nothing.
    public TextView getIndicatorView(int indicator) {
        // State 0 yields null, so callers must check before touching the view.
        switch (indicator) {
            case 1:
                return helperTextView;
            case 2:
                return errorView;
            default:
                return null;
        }
    }

    public void updateErrorVisibility() {
        errorText = null;
        // Cancelling first commits any running transition through onAnimationEnd, so the
        // captionState read below is the settled one.
        cancelAnimator();
        // The target is recomputed only while the helper is shown: 2 when errors are enabled and
        // errorContentDescription is non-empty, otherwise 0; in any other state pendingState stays
        // as it was.
        if (captionState == 1) {
            if (errorEnabled && !TextUtils.isEmpty(errorContentDescription)) {
                pendingState = 2;
            } else {
                pendingState = 0;
            }
        }
        // Comparing against empty text means a helper view that still holds text satisfies
        // shouldAnimate's text test.
        setIndicatorState(
                captionState, pendingState, shouldAnimate(helperTextView, /* newCaptionText= */ ""));
    }

    public void removeIndicatorView(IndicatorTextView indicatorView, int index) {
        // If the row was never built nothing was ever added, so there is nothing to remove or
        // count.
        if (indicatorArea == null) {
            return;
        }
        // Indices 0 and 1 come out of the frame, matching where addIndicatorView put them; without
        // a frame they are removed from the row instead.
        if ((index == 0 || index == 1) && errorFrameLayout != null) {
            errorFrameLayout.removeView(indicatorView);
        } else {
            indicatorArea.removeView(indicatorView);
        }
        --indicatorCount;
        if (indicatorCount == 0) {
            // GONE takes the row out of layout; the row and frame are kept for the next add.
            indicatorArea.setVisibility(View.GONE);
        }
    }

    public boolean shouldAnimate(IndicatorTextView textView, CharSequence newText) {
        // Animation needs the layout laid out and enabled; then a change of state, a null view or
        // differing text is enough. Example: equal states and a view already showing newText give
        // false.
        boolean isHeightAvailable = inputLayout.isLaidOut() && inputLayout.isEnabled();
        boolean isLabelReset =
                (pendingState != captionState
                        || textView == null
                        || !TextUtils.equals(textView.getText(), newText));
        return isHeightAvailable && isLabelReset;
    }

    public void setIndicatorState(int from, int to, boolean animate) {
        // An unchanged state returns before the drawable-state refresh at the end.
        if (from == to) {
            return;
        }
        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Stored before starting so cancelAnimator can reach the set while it runs.
            animator = animatorSet;
            ArrayList<Animator> animators = new ArrayList<>();
            // The constants 2 and 1 are the states of the error and helper views, the same numbers
            // getIndicatorView maps back to views.
            addFadeAnimators(
                    animators, errorEnabled, errorView, 2, from, to);
            addFadeAnimators(
                    animators, helperTextEnabled, helperTextView, 1, from, to);
            AnimatorSetCompat.playTogether(animatorSet, animators);
            // Resolved now from the fixed arguments, so the listener acts only on this
            // transition's two views.
            final TextView previousIndicator = getIndicatorView(from);
            final TextView indicator = getIndicatorView(to);
            animatorSet.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The state is committed only here, when the set ends or is cancelled.
                            captionState = to;
                            animator = null;
                            if (previousIndicator != null) {
                                // INVISIBLE rather than GONE, so the outgoing view still takes its
                                // space in layout.
                                previousIndicator.setVisibility(View.INVISIBLE);
                                // Leaving the helper state clears the helper text, as the
                                // immediate path also does.
                                if (from == 1
                                        && helperTextView != null) {
                                    helperTextView.setText(null);
                                }
                            }
                            if (indicator != null) {
                                // Reset in case the set was cancelled part way, so the incoming
                                // view ends fully opaque at its resting place.
                                indicator.setTranslationY(0f);
                                indicator.setAlpha(1f);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            if (indicator != null) {
                                // Made visible at alpha 0 as the set starts, so a delayed fade-in
                                // does not flash the view early.
                                indicator.setVisibility(View.VISIBLE);
                                indicator.setAlpha(0f);
                            }
                        }
                    });
            animatorSet.start();
        } else {
            // Immediate path: show the target at full alpha, hide the source, then commit the
            // state at once.
            if (to != 0) {
                TextView indicator = getIndicatorView(to);
                if (indicator != null) {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setAlpha(1f);
                }
            }
            if (from != 0) {
                TextView fromIndicator = getIndicatorView(from);
                if (fromIndicator != null) {
                    fromIndicator.setVisibility(View.INVISIBLE);
                    if (from == 1) {
                        fromIndicator.setText(null);
                    }
                }
            }
            captionState = to;
        }
        // On the animated path, captionState still holds the old state when these run.
        // The layout's updateEditTextBackground, updateLabelState and updateTextInputBoxState
        // are package-private; its drawableStateChanged runs all three.
        inputLayout.refreshDrawableState();
    }
}
