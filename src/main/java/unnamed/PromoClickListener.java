/*
 * Records the "don't show again" choice for the Pro+ promo in private preferences and closes the
 * promo dialog.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.ActivityMain;

/**
 * "Don't show again" of the Pro+ promo: the start-up check (DialogRunnable 0) reads this flag.
 */
public final class PromoClickListener implements View.OnClickListener {
    public final ActivityMain activity;
    public final AlertDialog dialog;

    public PromoClickListener(ActivityMain activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The file name and key must match what the start-up check reads; mode 0 is MODE_PRIVATE.
        SharedPreferences.Editor editor = activity.getSharedPreferences("PROPLUS_INFO", 0).edit();
        editor.putBoolean("DONT_SHOW_AGAIN", true);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        dialog.dismiss();
    }
}
