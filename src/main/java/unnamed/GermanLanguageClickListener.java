/*
 * Click handler for the German row of the language dialog; it keeps the dialog, context and
 * handler from construction and uses them only in onClick.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public final class GermanLanguageClickListener implements View.OnClickListener {

    public final androidx.appcompat.app.AlertDialog dialog;

    public final Context context;

    public final Handler handler;

    /**
     * Argument order is context, handler, dialog, which differs from the field order.
     */
    public GermanLanguageClickListener(Context context, Handler handler, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;

        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        // Dismiss runs first, then "de" is passed with the handler to applyLanguage.
        this.dialog.dismiss();

        // The handler is the one LanguageDialog.show received, so the switch answers the caller of
        // show.
        LanguageViews.applyLanguage(context, handler, "de");
    }
}
