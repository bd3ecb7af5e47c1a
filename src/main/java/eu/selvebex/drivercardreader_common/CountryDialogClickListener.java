/*
 * Handles the button that opens the country view. It logs the tap, closes the dialog and applies
 * the gates. When they pass, it shows a progress dialog and starts a LoadCountryTask on a new
 * thread, passing itself as owner. That task reads context and readTime back from this listener,
 * and OpenCountryRunnable later uses them again to dismiss the progress dialog and start
 * ActivityCountry.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.time.ZonedDateTime;

import unnamed.BonusDialogs;
import unnamed.ProgressDialog;
import unnamed.AlertHelper;

/**
 * Dismisses the dialog, then goes one of four ways. No subscription and no positive bonus balance
 * shows the bonus dialog. An unsupported version gets the old-version message and a blacklisted
 * install the blacklist message; the others get country data loaded in the background.
 */
public final class CountryDialogClickListener implements View.OnClickListener {
    /**
     * Must be an Activity when the load path runs, because LoadCountryTask casts it to post back
     * to the UI thread.
     */
    public final Context context;
    public final AlertDialog dialog;
    /**
     * Read later by LoadCountryTask for the calculation and by OpenCountryRunnable for the intent
     * extra.
     */
    public final ZonedDateTime readTime;

    public CountryDialogClickListener(Context context, AlertDialog dialog, ZonedDateTime readTime) {
        this.context = context;
        this.dialog = dialog;
        this.readTime = readTime;
    }

    @Override
    public void onClick(View v) {

        Context context = this.context;
        AlertDialog dialog = this.dialog;

        ServerApi.logEvent(context, "SelvebexDialogToDo", "ShowCountry");
        // Closed before any branch, so every outcome, including the error alerts, appears without
        // the dialog behind it.
        dialog.dismiss();
        // The checks go in a fixed order: entitlement, then version, then blacklist; only the
        // first failing one is reported.
        if (AppSettings.isSubscribed() || AppSettings.getBonusBalance(context) > 0) {
            if (AppSettings.isVersionSupported()) {

                if (!Settings.isBlacklisted()) {

                    // The same progress dialog object goes into the task, which hands it to
                    // OpenCountryRunnable to dismiss on the UI thread.
                    ProgressDialog pd = ProgressDialog.show(context, context.getString(2131821354));

                    Thread thread = new Thread(new LoadCountryTask(this, pd));
                    thread.start();

                } else {

                    // The Team driver type gets a different blacklist message from all other
                    // driver types.
                    if (AppSettings.driverType.equals(AppSettings.DriverType.Team))
                        AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(2131821041));
                    else
                        AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(2131821040));

                    ServerApi.logEvent(context, "SelvebexDialogToDo", "Blacklisted");
                }

            } else {
                AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(2131821047));
                ServerApi.logEvent(context, "SelvebexDialogToDo", "OldVersion");
            }
        } else {
            ServerApi.logEvent(context, "SelvebexDialogToDo", "SelvebexDialogBonusEmpty.Show()");
            BonusDialogs.show(context);
        }
    }
}
