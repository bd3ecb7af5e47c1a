/*
 * Click handler for the Estonian row of the language dialog; it keeps the dialog, context and
 * handler from construction and uses them only in onClick.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public final class EstonianLanguageClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Context context;
    public final Handler handler;

    /**
     * Arguments come as context, handler, dialog, unlike the field order; none is checked for
     * null, so a null dialog fails only when the row is clicked.
     */
    public EstonianLanguageClickListener(Context context, Handler handler, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before switching to "et". That switch then sends message 0 to
        // the handler.
        dialog.dismiss();
        LanguageViews.applyLanguage(context, handler, "et");
    }
}
