/*
 * Handles the confirm click of an activity-type dialog. It maps the checked radio button to an
 * activity type and records that activity for the current session's card number at the editor's
 * selected time, converted to UTC. It then broadcasts a refresh so listeners reload their events,
 * and closes the dialog.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import unnamed.DateUtils;

public final class ActivityTypeClickListener implements View.OnClickListener {
    public final EventDateTimeEditor owner;
    public final RadioButton rbDrive, rbWork, rbAvailability, rbRest;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ActivityTypeClickListener(EventDateTimeEditor owner,
                              RadioButton rbDrive,
                              RadioButton rbWork,
                              RadioButton rbAvailability,
                              RadioButton rbRest,
                              androidx.appcompat.app.AlertDialog dialog) {
        this.owner = owner;
        this.rbDrive = rbDrive;
        this.rbWork = rbWork;
        this.rbAvailability = rbAvailability;
        this.rbRest = rbRest;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Stays null when no button is checked; the click then does nothing and the dialog remains
        // open.
        CardData.ActivityType activityType = null;
        // Same instant, moved into DateUtils.utcZone before it is logged.
        var dateTime = owner.selectedTime.withZoneSameInstant(DateUtils.utcZone);

        // These checks are not exclusive, so if several buttons were checked the last match in
        // this order wins, with rest taking priority.
        if (rbDrive.isChecked()) activityType = CardData.ActivityType.DRIVE;
        if (rbWork.isChecked()) activityType = CardData.ActivityType.WORK;
        if (rbAvailability.isChecked()) activityType = CardData.ActivityType.AVAILABILITY;
        if (rbRest.isChecked()) activityType = CardData.ActivityType.REST;

        if (activityType != null) {
            var driverCard = SessionState.getDddFile();
            CardData.Logger.addActivity(driverCard.cardNumber, dateTime, activityType);

            // Receivers registered for this action string are expected to reload the event list
            // after the new activity is stored.
            Intent intent = new Intent("BROADCAST_REFRESH_EVENTS");
            owner.context.sendBroadcast(intent);

            dialog.dismiss();
        }
    }
}
