/*
 * Loads one stored card record by row id, shows its holder, card number and import time, and hooks
 * each of the ten buttons to its listener; every listener gets the dialog so it can dismiss it.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The to-do dialog of one stored card file: opened when a card is tapped in the archive
 * (BROADCAST_WHAT_TO_DO_ARCHIVE) or has just been read (BROADCAST_WHAT_TO_DO_READER). The chosen
 * file is kept in MainThreadPoster.cachedSession, where the buttons' listeners read it.
 */
public final class ToDoDialog {

    public static AlertDialog show(Context context, long rowId) {
        CardData.CardHolder card = CardData.Logger.findById(rowId);
        MainThreadPoster.cachedSession = card;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_todo, null);
        ((TextView) view.findViewById(R.id.todo_holder)).setText(card.getFullName());
        ((TextView) view.findViewById(R.id.todo_card)).setText(card.cardNumber + "  " + CardData.formatImportTime(card, false));
        // The dialog is created before the listeners because each listener holds it, and it is
        // shown only after all of them are wired.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MaterialAlertDialog)
                .setView(view)
                .create();
        // card.created is parsed again for each listener that needs the card's time.
        view.findViewById(R.id.todo_show_activities).setOnClickListener(new ToDoShowActivitiesClickListener(context, dialog, CardData.parseDateTime(card.created)));
        view.findViewById(R.id.todo_fines).setOnClickListener(new FineActionListener(context, dialog, rowId));
        view.findViewById(R.id.todo_rests).setOnClickListener(new RestsDialogClickListener(context, dialog));
        view.findViewById(R.id.todo_worktime).setOnClickListener(new ShowWorkTimeClickListener(context, dialog, CardData.parseDateTime(card.created)));
        view.findViewById(R.id.todo_countries).setOnClickListener(new CountryDialogClickListener(context, dialog, CardData.parseDateTime(card.created)));
        view.findViewById(R.id.todo_vehicles).setOnClickListener(new VehicleClickListener(context, dialog, CardData.parseDateTime(card.created)));
        view.findViewById(R.id.todo_planning).setOnClickListener(new PlanningClickListener(context, dialog, rowId));
        view.findViewById(R.id.todo_send_server).setOnClickListener(new SendViaServerClickListener(context, dialog));
        view.findViewById(R.id.todo_send_mail).setOnClickListener(new SendViaMailClickListener(context, dialog));
        view.findViewById(R.id.todo_delete).setOnClickListener(new DeleteRecordClickListener(context, dialog, rowId));
        dialog.show();
        return dialog;
    }
}
