/*
 * Imports an archive from a data stream on a worker thread, merging its card files and, for newer
 * archive versions, note groups, note items, day records and activity entries into the store
 * reached through CardData.Logger. Each section reads a count and then that many fixed-layout
 * entries. An entry is added only when no matching entry is in the list loaded from the store when
 * that section began. The number of files added, the archive version and a success flag sit in
 * holders shared with a UI-thread callback, which dismisses the progress dialog and reports all
 * three to the handler.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.DateUtils;
import unnamed.ProgressDialog;

public final class ArchiveImportRunnable implements Runnable {
    public final DataInputStream input;
    /**
     * Must be an Activity: run casts it to post the result callback, and that cast is outside the
     * try block.
     */
    public final Context context;
    /**
     * progress is dismissed and handler gets its message on the UI thread whether the import
     * succeeded or failed.
     */
    public final ProgressDialog progress;
    public final Handler handler;

    public ArchiveImportRunnable(DataInputStream is, Context cxt, ProgressDialog dlg, Handler hdl) {
        this.input = is;
        this.context = cxt;
        this.progress = dlg;
        this.handler = hdl;
    }

    @Override
    public final void run() {
        // Final holders let the anonymous UI callback read values the import changes. count starts
        // at 0, and version is set only once the first int has been read.
        final ParamValue count = new ParamValue();
        final ParamValue version = new ParamValue();
        final boolean[] status = new boolean[1];
        DataInputStream dis = this.input;
        int cntRead = 0;
        // Stored card files are loaded once, before anything is read, and serve as the duplicate
        // list for the whole file section.
        ArrayList cardFiles = CardData.Logger.loadRecords(false);
        count.setIntValue(cntRead);
        status[0] = false;

        // Any exception in this block ends the import with status false, for example a failed
        // read, a negative block length or an unknown enum name. Additions made before the failure
        // are not undone here, and count keeps the number of files added so far.
        try {
            // Layout is version, then file count, then a fixed field sequence per file. firstName
            // exists from version 8, type from version 6, note groups and items from 9,
            // and records and cards from 10; older archives get defaults for missing fields.
            int archiveVersion = dis.readInt();
            version.setIntValue(archiveVersion);
            int fileCount = dis.readInt();

            for(int i = 0; i < fileCount; ++i) {
                String fileName = dis.readUTF();
                String surname = dis.readUTF();
                String cardNumber = dis.readUTF();
                String expiry = dis.readUTF();
                String firstName = archiveVersion >= 8 ? dis.readUTF() : "";
                String birthDate = dis.readUTF();
                String created = dis.readUTF();
                int type = archiveVersion >= 6 ? dis.readInt() : 0;
                String path = dis.readUTF();
                // n is the byte length of the card file that follows; readBlock rejects a negative
                // n with an IOException.
                int n = dis.readInt();
                byte[] buf = readBlock(dis, n);
                // A block shorter than n means the stream ended early, and that file is not
                // stored.
                if (buf.length == n) {
                    // only files not yet in the archive are added
                    boolean found = false;

                    // A file counts as present when a stored entry has the same file name and the
                    // same path (the read time text).
                    for(int ib = 0, a = cardFiles.size(); ib < a; ++ib) {
                        Object item = cardFiles.get(ib);
                        CardData.CardHolder each = (CardData.CardHolder)item;
                        if (fileName.equals(each.fileName) && path.equals(each.path)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // Only files that are actually added raise count. birthDate is passed
                        // after type, although it is read before created.
                        CardData.Logger.addFile(fileName, buf, surname, cardNumber, expiry, firstName, created, type, birthDate, path);
                        ++cntRead;
                        count.setIntValue(cntRead);
                    }
                }
            }

            if (archiveVersion >= 9) {
                ArrayList noteGroups = CardData.Logger.listNoteGroups();
                int groupCount = dis.readInt();

                for(int i = 0; i < groupCount; ++i) {
                    String name = dis.readUTF();
                    // The type travels as the constant's name. Enum.valueOf throws on a name
                    // CardData.FieldType doesn't define, which stops the import.
                    CardData.FieldType type = Enum.valueOf(CardData.FieldType.class, dis.readUTF());
                    // The fixed flag is stored as an int, and any non-zero value means true.
                    boolean fixed = dis.readInt() != 0;
                    // localized group names are stored under their system keys
                    if (name.equals(AppSettings.appContext.getString(2131821265))) {
                        name = "#SYS#NOTEGROUP_COMMENT";
                    }

                    if (name.equals(AppSettings.appContext.getString(2131821266))) {
                        name = "#SYS#NOTEGROUP_ODOMETER";
                    }

                    if (name.equals(AppSettings.appContext.getString(2131821267))) {
                        name = "#SYS#NOTEGROUP_REFUELLING";
                    }

                    boolean found = false;

                    for(int ib = 0, a = noteGroups.size(); ib < a; ++ib) {
                        Object item = noteGroups.get(ib);
                        CardData.NoteGroup each = (CardData.NoteGroup)item;
                        // Key and type must both agree, and the key is compared after the
                        // system-key rewrite above.
                        if (name.equals(each.key) && type.equals(each.type)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        CardData.Logger.addNoteGroup(name, type, fixed);
                    }
                }

                ArrayList noteItems = CardData.Logger.listNoteItems("");
                int itemCount = dis.readInt();

                for(int i = 0; i < itemCount; ++i) {
                    String key = dis.readUTF();
                    ZonedDateTime time = CardData.parseDateTime(dis.readUTF());
                    String group = dis.readUTF();
                    CardData.FieldType type = Enum.valueOf(CardData.FieldType.class, dis.readUTF());
                    String text = dis.readUTF();
                    // The group name of an item gets the same rewrite, so that items refer to the
                    // system-key groups.
                    if (group.equals(AppSettings.appContext.getString(2131821265))) {
                        group = "#SYS#NOTEGROUP_COMMENT";
                    }

                    if (group.equals(AppSettings.appContext.getString(2131821266))) {
                        group = "#SYS#NOTEGROUP_ODOMETER";
                    }

                    if (group.equals(AppSettings.appContext.getString(2131821267))) {
                        group = "#SYS#NOTEGROUP_REFUELLING";
                    }

                    boolean found = false;

                    for(int ib = 0, a = noteItems.size(); ib < a; ++ib) {
                        Object item = noteItems.get(ib);
                        CardData.NoteItem each = (CardData.NoteItem)item;
                        // An item counts as present only when all five fields agree.
                        if (key.equals(each.key) && time.equals(each.time) && group.equals(each.group) && type.equals(each.type) && text.equals(each.text)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        CardData.Logger.addNoteItem(key, time, group, type, text);
                    }
                }
            }

            if (archiveVersion >= 10) {
                ArrayList records = CardData.Logger.listHolidays("");
                int recordCount = dis.readInt();

                for(int i = 0; i < recordCount; ++i) {
                    String key = dis.readUTF();
                    // ZonedDateTime.now throws on a null zone, so DateUtils.zone must be set
                    // before an import reaches this section.
                    ZonedDateTime time = CardData.parseDate(dis.readUTF(), ZonedDateTime.now(DateUtils.zone));
                    CardData.DayType kind = Enum.valueOf(CardData.DayType.class, dis.readUTF());
                    boolean found = false;

                    for(int ib = 0, a = records.size(); ib < a; ++ib) {
                        Object item = records.get(ib);
                        CardData.HolidayRecord each = (CardData.HolidayRecord)item;
                        // A day record matches on key, date and type.
                        if (key.equals(each.key) && time.equals(each.date) && kind.equals(each.type)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        CardData.Logger.addDayEvent(key, time, kind);
                    }
                }

                ArrayList cards = CardData.Logger.loadActivities("");
                int cardCount = dis.readInt();

                for(int i = 0; i < cardCount; ++i) {
                    String key = dis.readUTF();
                    ZonedDateTime time = CardData.parseDateTime(dis.readUTF());
                    CardData.ActivityType activity = Enum.valueOf(CardData.ActivityType.class, dis.readUTF());
                    boolean found = false;

                    for(int ib = 0, a = cards.size(); ib < a; ++ib) {
                        Object item = cards.get(ib);
                        CardData.CardEntry each = (CardData.CardEntry)item;
                        // An activity entry matches on key, time and activity.
                        if (key.equals(each.key) && time.equals(each.time) && activity.equals(each.activity)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        CardData.Logger.addActivity(key, time, activity);
                    }
                }
            }

            // Reached only when every section present for this archive version was read without an
            // exception.
            status[0] = true;
        } catch (Exception e) {
        }

        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ArchiveImportRunnable.this.progress.dismiss();
                Handler handler = ArchiveImportRunnable.this.handler;
                int imported = count.getIntValue();
                int archiveVersion = version.getIntValue();
                // what is 1 on success and 0 on failure, arg1 is the number of files added and
                // arg2 the archive version. A version-10 import that stored three new files sends
                // what 1, arg1 3, arg2 10.
                handler.sendMessage(handler.obtainMessage(status[0] ? 1 : 0, imported, archiveVersion));
            }
        });
    }

    /**
     * Reads exactly n bytes unless the stream ends first, and then returns what was read so far;
     * the caller tells the two cases apart by the array length. Each read asks for at most 8192
     * bytes, and the buffer starts at no more than 65536 bytes, so a large declared n alone
     * doesn't allocate n bytes up front. For n = 20000 the requests are 8192, 8192 and 3616 bytes,
     * and n = 0 gives an empty array.
     */
    private static byte[] readBlock(DataInputStream dis, int n) throws IOException {
        if (n < 0) {
            throw new IOException("Invalid block length: " + n);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(n, 65536));
        byte[] chunk = new byte[8192];
        int remaining = n;
        while (remaining > 0) {
            int r = dis.read(chunk, 0, Math.min(chunk.length, remaining));
            // read returns -1 at end of stream; leaving the loop here yields a short array instead
            // of an exception.
            if (r < 0) {
                break;
            }
            out.write(chunk, 0, r);
            remaining -= r;
        }
        return out.toByteArray();
    }

}
