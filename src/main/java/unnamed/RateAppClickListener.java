/*
 * Opens the running app's own store page, showing a toast if no store app can handle the link.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import eu.selvebex.drivercardreader_common.ActivityMain;

/**
 * "Rate the app" row of the about dialog: opens this app's store page.
 */
public final class RateAppClickListener implements View.OnClickListener {
    public final ActivityMain activity;

    public RateAppClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Using getPackageName makes each flavour open its own listing.
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The toast stands in for the store page when no installed app handles the market
            // scheme.
            Toast.makeText(activity, "Google Play Not Found", Toast.LENGTH_LONG).show();
        }
    }
}
