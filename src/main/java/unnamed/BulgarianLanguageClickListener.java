/*
 * Carries the dialog, context and handler in final fields set at construction. The handler is only
 * passed on to LanguageViews.applyLanguage, together with the language code.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes the dialog, then switches the app language to "bg" through LanguageViews, using the
 * stored context and handler.
 */
public final class BulgarianLanguageClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final Context context;
    public final Handler handler;

    public BulgarianLanguageClickListener(Context context, Handler handler, AlertDialog dialog) {
        this.dialog = dialog;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        LanguageViews.applyLanguage(context, handler, "bg");
    }

}
