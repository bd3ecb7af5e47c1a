/*
 * Builds the two byte parts of a server backup on a worker thread and hands them to
 * AppDataBackupTask, and encodes or decodes the settings part. configuration walks the Settings
 * preferences and writes each one as three UTF strings: key, simple type name, and value as text.
 * applyConfiguration reads the same triples back and puts each with the matching typed setter in
 * one editor. The two must keep the same order and type names, because the stream carries no count
 * or length.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.BackupListCallback;
import unnamed.ProgressDialog;

/**
 * The main menu's backend entries: a backup of the app data to the server (the archive, as
 * ActivityArchive writes it, and the settings) and the list of the backups, to restore one from.
 */
public final class BackupActions {
    /** this install's own id and the server's blacklist answer are not the user's settings */
    private static final List<String> notCarried = Arrays.asList("UUID", "BLACKLISTED");

    public static void backup(final Activity activity) {
        ServerApi.logEvent(activity, "ActivityMain", "BackupAppData");
        final ProgressDialog progress = ProgressDialog.show(activity, activity.getString(R.string.please_wait));
        // The archive, the settings and the count of stored files are built off the UI thread,
        // since each of them reads storage.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                byte[] database = null;
                byte[] configuration = null;
                try {
                    ByteArrayOutputStream archive = new ByteArrayOutputStream();
                    DataOutputStream os = new DataOutputStream(archive);
                    // When writeArchive returns false, database stays null and the task gets no
                    // archive part. An IOException here or in configuration leaves the parts not
                    // yet built at null, and the task still runs with null in their place.
                    if (ActivityArchive.writeArchive(os, null)) {
                        os.flush();
                        database = archive.toByteArray();
                    }
                    configuration = configuration(activity);
                } catch (IOException e) {
                }
                // The number of stored card files, listed without their content, goes along with
                // the backup.
                int dddNum = CardData.Logger.loadRecords(false).size();
                // false: the task reports its result (and closes the progress) only then
                new AppDataBackupTask(database, configuration, activity, "manual", dddNum, false, progress).run();
            }
        }).start();
    }

    public static void restore(Activity activity) {
        ServerApi.logEvent(activity, "ActivityMain", "RestoreAppData");
        BackupListCallback.load(activity, false, "");
    }

    /** The settings as key, type and value, one after another. */
    public static byte[] configuration(Context context) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bytes);
        for (Map.Entry<String, ?> setting : Settings.prefs(context).getAll().entrySet()) {
            // Keys in notCarried never enter the backup, so a restore keeps this install's own
            // values for them.
            if (notCarried.contains(setting.getKey())) continue;
            os.writeUTF(setting.getKey());
            // The simple class name picks the setter on restore; for example, an Integer 5 under
            // key K is written as K, Integer, 5 and read back with putInt.
            os.writeUTF(setting.getValue().getClass().getSimpleName());
            os.writeUTF(String.valueOf(setting.getValue()));
        }
        os.flush();
        return bytes.toByteArray();
    }

    public static void applyConfiguration(Context context, byte[] configuration) throws IOException {
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(configuration));
        // Holding the Settings class lock keeps these puts apart from any other code that locks
        // the same class.
        synchronized (Settings.class) {
            SharedPreferences.Editor editor = Settings.prefs(context).edit();
            // ByteArrayInputStream reports the bytes left, so the loop ends right after the last
            // triple. A cut-off triple makes readUTF throw EOFException before apply is reached,
            // so nothing from the stream is stored.
            while (is.available() > 0) {
                String key = is.readUTF();
                String type = is.readUTF();
                String value = is.readUTF();
                switch (type) {
                    case "Boolean":
                        editor.putBoolean(key, Boolean.parseBoolean(value));
                        break;
                    case "Integer":
                        editor.putInt(key, Integer.parseInt(value));
                        break;
                    case "Long":
                        editor.putLong(key, Long.parseLong(value));
                        break;
                    case "Float":
                        editor.putFloat(key, Float.parseFloat(value));
                        break;
                    // String, and any type name not matched above, is stored as a string.
                    default:
                        editor.putString(key, value);
                }
            }
            // apply writes in the background; existing keys that are absent from the backup are
            // left as they are.
            editor.apply();
        }
    }
}
