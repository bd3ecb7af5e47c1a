/*
 * Generic row listener: keeps the row's language code with the dialog, context and handler, and on
 * click dismisses the dialog before calling applyLanguage with that code.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A row of the language dialog, for the languages that have no listener of their own (de, sr, bg
 * and et have theirs): closes the dialog, then switches to the row's language.
 */
public final class LanguageClickListener implements View.OnClickListener {
    public final Context context;
    public final Handler handler;
    public final AlertDialog dialog;
    public final String language;

    public LanguageClickListener(Context context, Handler handler, AlertDialog dialog, String language) {
        this.context = context;
        this.handler = handler;
        this.dialog = dialog;
        this.language = language;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The code is passed as given, e.g. "fr"; nothing here checks that it is supported.
        LanguageViews.applyLanguage(context, handler, language);
    }
}
