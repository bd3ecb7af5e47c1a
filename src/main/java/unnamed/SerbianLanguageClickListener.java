/*
 * Click handler for the Serbian language option: it closes the choice dialog and applies the
 * language through LanguageViews with the context and handler it was built with.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public final class SerbianLanguageClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Context context;
    public final Handler handler;

    public SerbianLanguageClickListener(Context context, Handler handler,
                                         androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the fixed "sr" language code is applied through
        // LanguageViews with the stored context and handler.
        this.dialog.dismiss();
        String languageCode = "sr";
        LanguageViews.applyLanguage(this.context, this.handler, languageCode);
    }
}
