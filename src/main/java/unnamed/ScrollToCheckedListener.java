/*
 * Scrolls a radio-choice dialog so its checked button is in view when the dialog appears.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.ScrollView;

/**
 * Scrolls a radio-choice dialog to its checked button once shown; null when nothing is checked.
 */
public final class ScrollToCheckedListener implements DialogInterface.OnShowListener {
    public final RadioButton checked;
    public final ScrollView scrollView;

    public ScrollToCheckedListener(RadioButton checked, ScrollView scrollView) {
        this.checked = checked;
        this.scrollView = scrollView;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        if (checked != null) {
            // getTop is relative to the button's parent; ScrollView clamps the target, so a button
            // near the end scrolls only as far as the content allows.
            scrollView.scrollTo(0, checked.getTop());
        }
    }
}
