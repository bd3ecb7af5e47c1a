/*
 * Runs on the main looper. load() starts RestoreAppDataListTask on a new thread with a fresh
 * callback's handler, and handleMessage receives both the task's answers and the delete requests
 * sent by the row buttons. A Document answer becomes a list of RestoreRequest rows shown in a
 * dialog. A RestoreRequest message starts another load with that id as the filter, so each
 * deletion also brings a refreshed list through a new callback.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.RestoreAppDataListTask;

/**
 * The list of the app-data backups on the server. RestoreAppDataListTask hands it the server's
 * list (what 0, a Document) and it shows the backups in a dialog through RecordAdapter. A tap on a
 * backup restores it (TaskMessageCallback). Confirming the removal of one (RecordClickListener →
 * ConfirmDeleteListener: what 0, the RestoreRequest) asks for the list again with that backup's id
 * as the filter, which the server deletes before it answers.
 */
public final class BackupListCallback implements Handler.Callback {
    public final Activity activity;
    /** silent: asked by the app itself after sign-in; no progress, no alert, and no dialog without backups */
    public final boolean silent;
    public final Handler handler;

    public BackupListCallback(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
        // The main looper makes messages from the task thread run here on the UI thread, where
        // dialogs can be shown.
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /** Asks the server for the backups of this account; filter "" lists them, a backup's id removes it. */
    public static void load(Activity activity, boolean silent, String filter) {
        BackupListCallback callback = new BackupListCallback(activity, silent);
        // A silent load passes no progress dialog to the task.
        ProgressDialog progress = silent ? null : ProgressDialog.show(activity, activity.getString(R.string.please_wait));
        new Thread(new RestoreAppDataListTask(filter, activity, silent, progress, callback.handler)).start();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // A delete request always reloads non-silently, so progress and the list show even when
        // the first list was silent.
        if (msg.obj instanceof RestoreRequest) {
            load(this.activity, false, ((RestoreRequest) msg.obj).id);
            return true;
        }
        final ArrayList<RestoreRequest> records = new ArrayList<>();
        // Any message that is not a RestoreRequest is taken to carry the server's Document.
        NodeList backups = ((Document) msg.obj).getElementsByTagName("backup");
        for (int i = 0; i < backups.getLength(); i++) {
            Element backup = (Element) backups.item(i);
            RestoreRequest record = new RestoreRequest();
            // A missing tag becomes "", so every field of a row is non-null. The count comes from
            // the "dddnum" tag.
            record.id = text(backup, "id");
            record.date = text(backup, "date");
            record.type = text(backup, "type");
            record.logsCount = text(backup, "dddnum");
            record.device = text(backup, "device");
            record.apiLevel = text(backup, "ver_api");
            record.md5Database = text(backup, "md5_database");
            record.md5Configuration = text(backup, "md5_configuration");
            records.add(record);
        }
        // Without backups, only a silent load shows nothing; a user's own request still gets the
        // empty dialog.
        if (records.isEmpty() && this.silent) {
            return true;
        }
        ListView listView = new ListView(this.activity);
        final AlertDialog dialog = new AlertDialog.Builder(this.activity)
                .setTitle(R.string.backup_list)
                .setView(listView)
                .setNegativeButton(R.string.no, null)
                .create();
        listView.setAdapter(new RecordAdapter(this.activity, dialog, records, this.handler));
        // Restores go to their own main-looper handler. The tapped position indexes the same list
        // the adapter shows, so it picks that row's record.
        final Handler restore = new Handler(Looper.getMainLooper(), new TaskMessageCallback(this.activity));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            restore.sendMessage(restore.obtainMessage(0, records.get(position)));
        });
        dialog.show();
        return true;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        // getElementsByTagName searches all descendants, so the first match at any depth is used;
        // no match gives "".
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
