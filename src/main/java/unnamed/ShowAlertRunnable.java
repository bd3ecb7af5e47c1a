/*
 * When run, shows an AlertDialog with the given title and message and the app icon. Mode 0 gives a
 * cancelable dialog whose positive button uses NoOpDialogClickListener. Any other mode gives a
 * non-cancelable dialog whose button uses an ExitAppClickListener built on the same context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.NoOpDialogClickListener;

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
        AlertDialog.Builder builder;
        switch (mode) {
            case 0:
                // Any exception while building or showing the dialog is swallowed, so run()
                // returns normally and the caller gets no sign that nothing was shown.
                try {
                    // A context that is not an Activity always gets a dialog. An Activity that is
                    // finishing gets none.
                    if (!(context instanceof Activity)
                            || !((Activity) context).isFinishing()) {
                        builder = new AlertDialog.Builder(context, 2131887322);
                        builder.setMessage(message);
                        builder.setIcon(AppSettings.iconRes);
                        builder.setTitle(title);
                        builder.setPositiveButton(2131820904, new NoOpDialogClickListener());
                        builder.show();
                    }
                } catch (Exception e) {
                    // the dialog is not shown
                }

                // The return keeps mode 0 from falling through into the default branch.
                return;
            default:
                try {
                    if (!(context instanceof Activity)
                            || !((Activity) context).isFinishing()) {
                        builder = new AlertDialog.Builder(context, 2131887322);
                        // Only this branch makes the dialog not cancelable; the other settings match mode 0.
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setIcon(AppSettings.iconRes);
                        builder.setTitle(title);
                        builder.setPositiveButton(2131820904, new ExitAppClickListener(context));
                        builder.show();
                    }
                } catch (Exception e) {
                    // the dialog is not shown
                }
                return;
        }
    }
}
