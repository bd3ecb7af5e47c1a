package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertController;

import eu.selvebex.drivercardreader_common.AppSettings;

/**
 * Shows a one-button alert. Mode 0 closes the dialog from its button; any other mode uses
 * ExitAppClickListener.
 */
public final class ShowAlertRunnable implements Runnable {
    public final int mode;
    public final Context context;
    public final CharSequence message;
    public final String title;

    public ShowAlertRunnable(Context context, CharSequence message, String title, int mode) {
        this.mode = mode;
        this.context = context;
        this.message = message;
        this.title = title;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String title = this.title;
        CharSequence message = this.message;
        Context context = this.context;
        androidx.appcompat.app.b.a builder;
        AlertController.b params;
        switch (mode) {
            case 0:
                // Any exception while building or showing is swallowed, so a failed alert never
                // propagates out of run.
                try {
                    // A finishing activity gets no dialog; contexts that are not activities always
                    // get an attempt.
                    if (!(context instanceof Activity)
                            || !((Activity) context).isFinishing()) {
                        builder = new androidx.appcompat.app.b.a(context, 2131887322);
                        params = builder.a;
                        params.e = message;
                        params.c = AppSettings.appIcon;
                        params.g = title;
                        builder.d(2131820904, new CloseDialogClickListener());
                        builder.e();
                    }
                } catch (Exception e) {
                    // the dialog is not shown
                }

                return;
            // Every mode other than 0 lands here, not only 1.
            default:
                try {
                    if (!(context instanceof Activity)
                            || !((Activity) context).isFinishing()) {
                        builder = new androidx.appcompat.app.b.a(context, 2131887322);
                        params = builder.a;
                        // Only this branch sets l to false; the other settings match mode 0.
                        params.l = false;
                        params.e = message;
                        params.c = AppSettings.appIcon;
                        params.g = title;
                        builder.d(2131820904, new ExitAppClickListener(context));
                        builder.e();
                    }
                } catch (Exception e) {
                    // the dialog is not shown
                }
                return;
        }
    }
}
