/*
 * Runs on the UI thread after LoadCountryTask finishes: it closes the progress dialog and starts
 * ActivityCountry, taking the context and read time from the task's owning listener.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;

import unnamed.DateUtils;
import unnamed.ProgressDialog;

public final class OpenCountryRunnable implements Runnable {
    public final LoadCountryTask outer;

    public OpenCountryRunnable(LoadCountryTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ProgressDialog dialog = outer.dialog;
        dialog.dismiss();
        CountryDialogClickListener owner = outer.owner;
        Context context = owner.context;
        Intent intent = new Intent(context, ActivityCountry.class);
        // The read time travels as epoch milliseconds under time_read_utc, the same key
        // FineListAdapter uses for ActivityEvent.
        intent.putExtra("time_read_utc", DateUtils.toEpochMillis(owner.readTime));
        owner.context.startActivity(intent);
    }
}
