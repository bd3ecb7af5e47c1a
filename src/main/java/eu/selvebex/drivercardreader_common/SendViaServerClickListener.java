/*
 * Works in two steps, both on the main thread. The click closes the to-do dialog and opens a
 * prompt with one address field. The Yes button reads the cached card, shows a progress dialog and
 * starts SendMailRunnable on a new thread with the card's name, data, file name, the trimmed
 * address and that dialog.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import unnamed.ProgressDialog;

/**
 * The to-do dialog's button that has the backend mail the card file: asks for the address (the
 * account's by default), then SendMailRunnable posts the file.
 */
public final class SendViaServerClickListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;

    public SendViaServerClickListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        final Context context = this.context;
        ServerApi.logEvent(context, "SelvebexDialogToDo", "SendViaServer");
        // Closed first so the address prompt is the only dialog on screen.
        this.dialog.dismiss();
        final EditText address = new EditText(context);
        address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Pre-filled with the stored account, which is "" until an account is chosen.
        address.setText(Settings.getAccount());
        new AlertDialog.Builder(context, R.style.MaterialAlertDialog)
                .setTitle(R.string.send_mail_address)
                .setView(address)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface d, int which) {
                        // Read when Yes is pressed, not when the prompt opened, so it is whatever
                        // session is cached at that moment.
                        CardData.CardHolder card = MainThreadPoster.cachedSession;
                        ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.please_wait));
                        // The address is trimmed, so stray spaces from the keyboard are not sent.
                        // The progress dialog is handed to the worker, and nothing here closes it.
                        new Thread(new SendMailRunnable(context, card.getFullName(), card.data,
                                address.getText().toString().trim(), card.fileName, progress)).start();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
