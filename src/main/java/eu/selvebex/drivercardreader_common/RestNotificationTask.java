/*
 * Finds cards whose expiry lies 25 to 35 days ahead, builds one warning line per card and hands
 * the list to a callback. doInBackground loads all records, keeps the first record of each card,
 * optionally posts a system notification for each warning, and returns the lines. onPostExecute
 * then passes those lines to RestWarningCallback. The Boolean argument decides whether
 * notifications are posted or the lines are only collected.
 */
package eu.selvebex.drivercardreader_common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.BackgroundTask;
import androidx.core.app.NotificationCompat;
import unnamed.DateUtils;

public final class RestNotificationTask extends BackgroundTask {
    public final ContextWrapper context;
    public final RestWarningCallback callback;

    public interface RestWarningCallback {
        void deliverWarnings(ArrayList<String> arrayList);
    }

    public RestNotificationTask(ContextWrapper context, RestWarningCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object notify) {
        Boolean showNotification = (Boolean) notify;
        ArrayList<CardData.CardHolder> records = CardData.Logger.loadRecords(false);
        // Keep a single record per card
        ArrayList<CardData.CardHolder> uniqueRecords = new ArrayList<>();
        // Each record is compared with every record already kept, so the first record of a card in
        // loadRecords order wins and later ones are dropped.
        for (CardData.CardHolder r1 : records) {
            boolean allDup = false;
            for (CardData.CardHolder r2 : uniqueRecords) {
                if (CardData.sameCard(r1.cardNumber, r1.surname, r1.firstName, r1.birthDate, r2.cardNumber, r2.surname, r2.firstName, r2.birthDate)) {
                    allDup = true;
                }
            }
            if (!allDup) {
                uniqueRecords.add(r1);
            }
        }
        final Context context = this.context;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && showNotification) {
            // All of this app's notifications are cleared before re-posting, so cards that have
            // left the window lose their warning. A run that only collects the lines leaves them.
            nm.cancelAll();
        }
        ArrayList<String> warnings = new ArrayList<>();
        ZonedDateTime referenceDate = ZonedDateTime.now(DateUtils.zone);
        for (CardData.CardHolder record : uniqueRecords) {
            // Days from now, in DateUtils.zone, to the expiry; for example, 30 gives a warning,
            // while 24 or 36 gives none.
            int diff = DateUtils.daysBetween(referenceDate, CardData.parseDateTime(record.expiry));
            if (diff >= 25 && diff <= 35) {
                // The warning line is the driver's name followed by the same text the notification
                // shows, which ends with the day count.
                String driverCaption = record.getFullName() + " - " + context.getString(2131821374) + " " + diff;
                String notificationText = context.getString(2131821374) + " " + diff;
                if (showNotification) {
                    // The record id narrowed to int serves as the notification id, so a later run
                    // replaces a card's notification instead of adding a second one.
                    int notId = (int) record.id;
                    String caption = context.getString(2131821375);
                    String channel = context.getString(2131820858);
                    Intent intent = new Intent(context, ActivityMain.class);
                    // Every notification uses request code 0 and the same intent, so they all
                    // share one PendingIntent that opens ActivityMain.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (null != mNotificationManager) {
                        // The channel is created by the first notification when the system lacks
                        // it; later notifications reuse it.
                        boolean notificationChannelExist = mNotificationManager.getNotificationChannel("LOBOLTEAMCHANNEL") != null;
                        if (!notificationChannelExist) {
                            mNotificationManager.createNotificationChannel(new NotificationChannel("LOBOLTEAMCHANNEL", channel, NotificationManager.IMPORTANCE_DEFAULT));
                            notificationChannelExist = true;
                        }

                        if (notificationChannelExist) {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "LOBOLTEAMCHANNEL");
                            builder.setSmallIcon(AppSettings.iconRes);
                            builder.setContentTitle(caption);
                            builder.setContentText(notificationText);
                            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                            style.bigText(driverCaption);
                            builder.setStyle(style);
                            builder.setAutoCancel(true);
                            builder.setContentIntent(pendingIntent);

                            mNotificationManager.notify(notId, builder.build());
                        }
                    }
                }
                // The line is collected whether or not a notification was posted.
                warnings.add(driverCaption);
            }
        }
        return warnings;
    }

    @Override
    public final void onPostExecute(Object warnings) {
        // Any exception from the callback is swallowed, so a failing receiver cannot break
        // delivery.
        ArrayList list = (ArrayList) warnings;
        try {
            this.callback.deliverWarnings(list);
        } catch (Exception e) { /* ignore */ }
    }

}
