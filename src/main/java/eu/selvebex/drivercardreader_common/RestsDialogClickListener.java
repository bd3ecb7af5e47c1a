/*
 * Handles the button that opens the rests view. It logs, closes the dialog and applies the same
 * entitlement, version and blacklist gates as CountryDialogClickListener. When logged out it shows
 * SetupDialogs. Otherwise it posts a ResponseHolder to the main looper, carrying the context, the
 * value 6 and the cached card holder. With a non-Activity context nothing further happens.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import unnamed.BonusDialogs;
import unnamed.AlertHelper;
import unnamed.SetupDialogs;
import unnamed.ResponseHolder;

/**
 * Same gating as CountryDialogClickListener, but the path past the gates also depends on the login
 * state. It posts a ResponseHolder instead of starting a thread.
 */
public final class RestsDialogClickListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;

    public RestsDialogClickListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        Context context = this.context;
        AlertDialog dialog = this.dialog;

        ServerApi.logEvent(context, "SelvebexDialogToDo", "ShowRests");
        dialog.dismiss();
        if (AppSettings.isSubscribed() || AppSettings.getBonusBalance(context) > 0) {
            if (AppSettings.isVersionSupported()) {

                if (!Settings.isBlacklisted()) {

                    // A login state of 0 sends the user to setup instead of the rests view.
                    if (Settings.getLoginState() != 0) {

                        // Read before the Activity check and passed as is; it may be whatever
                        // MainThreadPoster last cached.
                        CardData.CardHolder cardHolder = MainThreadPoster.cachedSession;
                        boolean isActivity = context instanceof Activity;

                        // Nothing is posted unless the context is an Activity, so the tap ends
                        // silently in that case.
                        if (isActivity) {

                            // Posting to the main looper runs the runnable after the current click
                            // handling returns, not inline.
                            Handler handler = new Handler(Looper.getMainLooper());
                            ResponseHolder runnable = new ResponseHolder(context, 6, cardHolder);
                            handler.post(runnable);
                        }

                    } else {

                        SetupDialogs.show(context);
                    }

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
