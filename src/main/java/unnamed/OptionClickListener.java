/*
 * Closes the info dialog, then opens a store page with an ACTION_VIEW intent; when no app handles
 * the market link, a long toast says so instead of the exception escaping.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.ActivityMain;

/**
 * Line l2 of the main info dialog: the free edition is for drivers, so a company is sent to the
 * Team edition's store page.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final ActivityMain activity;

    public OptionClickListener(AlertDialog dialog, ActivityMain activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A market-scheme URI needs a store app; without one startActivity throws
            // ActivityNotFoundException, caught below.
            intent.setData(Uri.parse("market://details?id=com.example.reader_team"));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Google Play Not Found", Toast.LENGTH_LONG).show();
        }
    }
}
