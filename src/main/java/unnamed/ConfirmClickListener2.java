/*
 * On click, sets the shared LanguageViews.isPremium flag to true and then calls
 * LanguageViews.updateLanguageVisibility with the stored view, key and value. Because of this
 * order, that call already sees the flag set.
 */
package unnamed;

import android.view.View;

public final class ConfirmClickListener2 implements View.OnClickListener {
    public final View view;
    public final String key;
    public final String value;

    public ConfirmClickListener2(View view, String key, String value) {
        this.view = view;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void onClick(View it) {
        LanguageViews.isPremium = true;
        LanguageViews.updateLanguageVisibility(this.view, this.key,
                this.value);
    }
}
