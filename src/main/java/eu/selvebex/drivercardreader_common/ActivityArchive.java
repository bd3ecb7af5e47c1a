/*
 * Lists the stored card files from CardData.Logger.loadRecords(false), narrowed by driverFilter,
 * and keeps the list current through three local broadcasts: reload, open the to-do dialog of a
 * row id, and set a new driver filter. Menu items start one of five activity-result launchers
 * registered in the constructor. Each callback object holds this activity and passes the picked
 * Uri to a worker thread (TaskRunnable, ZipImportTask, ZipExportTask, ArchiveImportRunnable,
 * ArchiveWriteRunnable), most of them behind a ProgressDialog. The static writeArchive serializes
 * the whole store in a fixed order that any reader must follow field by field. The receiver lives
 * from onCreate to onDestroy, so broadcasts only touch the views while they exist.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AlertHelper;
import unnamed.BaseActivity;
import unnamed.ProgressDialog;
import unnamed.TaskRunnable;

/**
 * The archive: the stored card files, newest reading first, optionally narrowed to one driver.
 * A tap on a row opens the to-do dialog of that file. The menu imports and exports the files as a
 * zip, and the whole archive (files, notes, holidays, manual activities) as one archive file.
 */
public final class ActivityArchive extends BaseActivity {
    /**
     * loadList replaces this list rather than clearing it, so the adapter already installed keeps
     * its old list until the new adapter is set.
     */
    public ArrayList<CardData.CardHolder> records = new ArrayList<>();
    public String dialogTitle;
    public String dialogMessage;
    /** Card number of the driver shown; empty shows all. */
    public String driverFilter = "";
    /**
     * Both views are set in onCreate, so loadList, which sets the adapter on listView, must not
     * run before then.
     */
    public ListView listView;
    public TextView driverView;
    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    public ArchiveReceiver receiver;

    // Registered in the constructor, before the activity is started.
    public final ActivityResultLauncher<Intent> importLauncher;
    public final ActivityResultLauncher<String[]> importZipLauncher;
    public final ActivityResultLauncher<String> exportZipLauncher;
    public final ActivityResultLauncher<String[]> importArchiveLauncher;
    public final ActivityResultLauncher<String> exportArchiveLauncher;

    /**
     * registerForActivityResult must be called before the activity reaches the created state,
     * which is why all five launchers are assigned here and not in onCreate; each callback gets
     * this activity so it can show dialogs and reach its content resolver.
     */
    public ActivityArchive() {
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ImportHandler(this));
        importZipLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new ImportOwner(this));
        exportZipLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("application/zip"), new ExportOwner(this));
        importArchiveLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new ResultOwner(this));
        exportArchiveLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("application/octet-stream"), new ExportCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        setTitle(R.string.archive_title);
        listView = findViewById(R.id.archive_list);
        driverView = findViewById(R.id.archive_driver);
        ServerApi.logEvent(this, "ActivityArchive", "onCreate");

        // The three actions ask for a reload, for the to-do dialog of a row id, and for a new
        // driver filter with its display name.
        receiver = new ArchiveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_REFRESH_ARCHIVE");
        filter.addAction("BROADCAST_WHAT_TO_DO_ARCHIVE");
        filter.addAction("BROADCAST_FILTER_DRIVER_ARCHIVE");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The first fill uses the empty driverFilter of a new instance, so every stored file is
        // listed.
        loadList();
    }

    /** Reloads the rows from the database, keeping only the chosen driver's. */
    public final void loadList() {
        records = new ArrayList<>();
        // Only exact card-number matches pass; for example, with driverFilter "X" and readings of
        // cards X, Y, X, only the two X rows are kept, in the order loadRecords returned them.
        for (CardData.CardHolder record : CardData.Logger.loadRecords(false)) {
            if (driverFilter.isEmpty() || driverFilter.equals(record.cardNumber)) {
                records.add(record);
            }
        }
        // A new adapter on every reload makes the list show the new rows at once.
        listView.setAdapter(new ArchiveListAdapter(this, records));
    }

    /** The driver filter: all drivers first, then each driver once, with the newest reading's expiry. */
    public final void showDriverFilter() {
        ArrayList<CardData.DriverInfo> drivers = new ArrayList<>();
        // Its empty card number matches the empty driverFilter, which loadList treats as all
        // drivers.
        drivers.add(new CardData.DriverInfo("", "", ""));
        ArrayList<CardData.CardHolder> newest = new ArrayList<>();
        // loadRecords gives the newest reading first, so the first of each driver is kept.
        for (CardData.CardHolder record : CardData.Logger.loadRecords(false)) {
            // A reading counts as seen when CardData.sameCard matches it against any reading
            // already kept, by card number, surname, first name and birth date, so each driver
            // appears once however many readings exist.
            boolean seen = false;
            for (CardData.CardHolder kept : newest) {
                if (CardData.sameCard(record.cardNumber, record.surname, record.firstName, record.birthDate,
                        kept.cardNumber, kept.surname, kept.firstName, kept.birthDate)) {
                    seen = true;
                }
            }
            if (!seen) {
                newest.add(record);
                drivers.add(new CardData.DriverInfo(record.cardNumber, record.getFullName(), record.expiry));
            }
        }
        // The dialog is created before the adapter is set because DriverArchiveAdapter is given
        // the dialog, so a choice in the list can act on it.
        ListView list = new ListView(this);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MaterialAlertDialog)
                .setTitle(R.string.archive_filter)
                .setView(list)
                .create();
        list.setAdapter(new DriverArchiveAdapter(this, dialog, drivers));
        dialog.show();
    }

    /**
     * Writes the archive: version 10, the files (each with its fields in the order
     * ArchiveImportRunnable reads them, then its length and bytes), the note groups, the notes,
     * the holidays and the manual activities. count, when given, gets the number of files.
     */
    public static boolean writeArchive(DataOutputStream os, ParamValue count) {
        // Any IOException, including the one writeUTF throws for a string longer than 65535
        // encoded bytes, ends the write and returns false with a partly written stream, and count
        // is left unset.
        try {
            // Each record's data array is written below, so these records must carry their bytes.
            ArrayList<CardData.CardHolder> files = CardData.Logger.loadRecords(true);
            // The version int comes first and every section starts with its element count, so a
            // reader knows how many entries follow; for example, two files and no note groups give
            // the ints 10 and 2, the two files, then 0.
            os.writeInt(10);
            os.writeInt(files.size());
            for (CardData.CardHolder file : files) {
                os.writeUTF(file.fileName);
                os.writeUTF(file.surname);
                os.writeUTF(file.cardNumber);
                os.writeUTF(file.expiry);
                os.writeUTF(file.firstName);
                os.writeUTF(file.birthDate);
                os.writeUTF(file.created);
                os.writeInt(file.type);
                os.writeUTF(file.path);
                // writeUTF fields carry their own length, but the file content is raw, so its
                // length comes first; a 1200-byte file writes the int 1200 followed by 1200 bytes.
                os.writeInt(file.data.length);
                os.write(file.data);
            }
            ArrayList<CardData.NoteGroup> groups = CardData.Logger.listNoteGroups();
            os.writeInt(groups.size());
            for (CardData.NoteGroup group : groups) {
                os.writeUTF(group.key);
                os.writeUTF(group.type.name());
                // The boolean is stored as the int 1 or 0.
                os.writeInt(group.fixed ? 1 : 0);
            }
            ArrayList<CardData.NoteItem> items = CardData.Logger.listNoteItems("");
            os.writeInt(items.size());
            for (CardData.NoteItem item : items) {
                os.writeUTF(item.key);
                // Times, dates and enums are written as text (toString and name()), so a reader
                // must parse them back and the enum constant names must not change.
                os.writeUTF(item.time.toString());
                os.writeUTF(item.group);
                os.writeUTF(item.type.name());
                os.writeUTF(item.text);
            }
            ArrayList<CardData.HolidayRecord> holidays = CardData.Logger.listHolidays("");
            os.writeInt(holidays.size());
            for (CardData.HolidayRecord holiday : holidays) {
                os.writeUTF(holiday.key);
                os.writeUTF(holiday.date.toString());
                os.writeUTF(holiday.type.name());
            }
            ArrayList<CardData.CardEntry> activities = CardData.Logger.loadActivities("");
            os.writeInt(activities.size());
            for (CardData.CardEntry activity : activities) {
                os.writeUTF(activity.key);
                os.writeUTF(activity.time.toString());
                os.writeUTF(activity.activity.name());
            }
            // The stream is flushed but not closed; the caller owns it.
            os.flush();
            // count is set only after a complete write.
            if (count != null) {
                count.setIntValue(files.size());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_archive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each item is tested separately; the ids differ, so at most one branch runs, and every
        // item is still passed to super.
        if (id == R.id.archive_filter) {
            showDriverFilter();
        }
        if (id == R.id.archive_import_files) {
            // ACTION_OPEN_DOCUMENT with any type and EXTRA_ALLOW_MULTIPLE lets several card files
            // be picked at once; the result arrives in ImportHandler.
            importLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        }
        if (id == R.id.archive_import_zip) {
            importZipLauncher.launch(new String[]{"application/zip"});
        }
        if (id == R.id.archive_export_zip) {
            // Only suggested file names; the user may change them in the system's save dialog.
            exportZipLauncher.launch("DriverCardFiles.zip");
        }
        if (id == R.id.archive_import) {
            importArchiveLauncher.launch(new String[]{"*/*"});
        }
        if (id == R.id.archive_export) {
            exportArchiveLauncher.launch("DriverCardArchive.dca");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; after it, no broadcast can call loadList on
        // destroyed views.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public final class ArchiveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constant is compared against the action, so a null action matches no branch.
            String action = intent.getAction();
            if ("BROADCAST_REFRESH_ARCHIVE".equals(action)) {
                loadList();
            }
            if ("BROADCAST_WHAT_TO_DO_ARCHIVE".equals(action)) {
                // A missing EXTRA_ROWID reads as 0.
                ToDoDialog.show(ActivityArchive.this, intent.getLongExtra("EXTRA_ROWID", 0));
            }
            if ("BROADCAST_FILTER_DRIVER_ARCHIVE".equals(action)) {
                // The filter is stored before loadList so the reload uses it; an empty filter
                // shows the all-drivers label, any other the sent driver name.
                driverFilter = intent.getStringExtra("EXTRA_CARDID");
                driverView.setText(driverFilter.isEmpty() ? getString(R.string.archive_all_drivers)
                        : intent.getStringExtra("EXTRA_DRIVERNAME"));
                loadList();
            }
        }
    }

    /** Picked card files (one or several), handed to TaskRunnable (kind 0) as a ClipData. */
    public static final class ImportHandler implements ActivityResultCallback<ActivityResult> {
        public final ActivityArchive outer;

        public ImportHandler(ActivityArchive outer) {
            this.outer = outer;
        }

        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();
            if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                // One picked file comes as the data Uri, several as a ClipData.
                ClipData files = data.getClipData() != null ? data.getClipData() : ClipData.newRawUri("", data.getData());
                // The import runs on its own thread, so reading the picked files does not block
                // the main thread.
                new Thread(new TaskRunnable(this, files, new ParamValue(), new ParamValue(), 0)).start();
            }
        }
    }

    /** The zip to import: each file in it becomes a stored card file. */
    public static final class ImportOwner implements ActivityResultCallback<Uri> {
        public final ActivityArchive archive;

        public ImportOwner(ActivityArchive archive) {
            this.archive = archive;
        }

        @Override
        public void onActivityResult(Uri uri) {
            // A null Uri means the picker was cancelled, so nothing starts.
            if (uri != null) {
                new Thread(new ZipImportTask(this, uri)).start();
            }
        }
    }

    /** Where to write the zip of all listed files. */
    public static final class ExportOwner implements ActivityResultCallback<Uri> {
        public final ActivityArchive archive;

        public ExportOwner(ActivityArchive archive) {
            this.archive = archive;
        }

        @Override
        public void onActivityResult(Uri uri) {
            if (uri != null) {
                // The dialog is shown before the thread starts, so it is up while the zip is
                // written to the chosen Uri.
                ProgressDialog progress = ProgressDialog.show(archive, archive.getString(2131821354));
                new Thread(new ZipExportTask(this, uri, progress)).start();
            }
        }
    }

    /** The archive file to restore; only entries not yet stored are added. */
    public static final class ResultOwner implements ActivityResultCallback<Uri> {
        public final ActivityArchive archive;

        public ResultOwner(ActivityArchive archive) {
            this.archive = archive;
        }

        @Override
        public void onActivityResult(Uri uri) {
            if (uri != null) {
                try {
                    // openInputStream throws when the document cannot be opened; that and any
                    // other exception before the thread starts are shown in an alert with the
                    // exception message.
                    InputStream is = archive.getContentResolver().openInputStream(uri);
                    DataInputStream dis = new DataInputStream(is);
                    // The handler runs ArchiveResultHandler on the main looper and is given both
                    // streams, which must outlive this method because the worker thread reads dis.
                    Handler handler = new Handler(Looper.getMainLooper(), new ArchiveResultHandler(this, dis, is));
                    ProgressDialog progress = ProgressDialog.show(archive, archive.getString(2131821354));
                    new Thread(new ArchiveImportRunnable(dis, archive, progress, handler)).start();
                } catch (Exception e) {
                    AlertHelper.show(archive, archive.getString(2131821043), e.getMessage());
                }
            }
        }
    }

    /** Where to write the archive file. */
    public static final class ExportCallback implements ActivityResultCallback<Uri> {
        public final ActivityArchive archive;

        public ExportCallback(ActivityArchive archive) {
            this.archive = archive;
        }

        @Override
        public void onActivityResult(Uri uri) {
            if (uri != null) {
                ProgressDialog progress = ProgressDialog.show(archive, archive.getString(2131821354));
                // Writing every stored file can take long, so it runs on its own thread behind the
                // progress dialog.
                new Thread(new ArchiveWriteRunnable(this, uri, progress)).start();
            }
        }
    }
}
