/*
 * On each click, clears the shared LanguageViews.isPremium flag first, then calls
 * LanguageViews.updateLanguageVisibility with the view, text and label captured at construction.
 */
package unnamed;

import android.view.View;

public final class CopyClickListener implements View.OnClickListener {
    public final View view;
    public final String text;
    public final String label;

    public CopyClickListener(View view, String text, String label) {
        this.view = view;
        this.text = text;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        LanguageViews.isPremium = false;
        LanguageViews.updateLanguageVisibility(view, text, label);
    }
}
