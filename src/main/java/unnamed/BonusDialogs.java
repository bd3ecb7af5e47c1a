/*
 * Shows a three-button alert. The positive button goes to PurchaseManager.getPro, the neutral one
 * to PurchaseManager.restorePurchases, and close dismisses the dialog. The context is captured for
 * the listeners, which run after show() has returned.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.R;

/**
 * The gate of the analyses for a user without a subscription and with no bonus left: tells that
 * the free analyses are used up, and offers the pro version or the restore of a purchase.
 */
public final class BonusDialogs {

    public static void show(final Context context) {
        new AlertDialog.Builder(context, R.style.MaterialAlertDialog)
                .setTitle(AppSettings.getAppTitle())
                .setMessage(context.getString(R.string.bonus_empty))
                .setPositiveButton(R.string.prefKeyUpdate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PurchaseManager.getPro(context);
                    }
                })
                .setNeutralButton(R.string.prefKeyPurchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A purchase made before (or on another device) lifts the gate.
                        PurchaseManager.restorePurchases((Activity) context, true);
                    }
                })
                .setNegativeButton(R.string.dialog_close, null)
                .show();
    }
}
