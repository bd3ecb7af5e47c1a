/*
 * Parses one card file and inserts it into the archive database, then signals the archive and the
 * callback. Any failure skips the insert but not the signals.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.time.ZonedDateTime;

import eu.selvebex.drivercardreader_common.CardData;

/**
 * Stores one imported card file (worker thread of DriverCardUtils.saveInBackground): the holder,
 * card number and expiry come from parsing it, the read time is the card's last download. A file
 * that does not parse as a card is not stored. The archive is told to refresh either way.
 */
public final class SaveRunnable implements Runnable {
    public final byte[] data;
    public final String fileName;
    public final Context context;
    public final String name;
    public final SaveCallback callback;

    public SaveRunnable(byte[] data, String fileName, Context context, String name, SaveCallback callback) {
        this.data = data;
        this.fileName = fileName;
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {
        boolean saved = false;
        try {
            TachoCardParser.ParsedFile parsedFile = new TachoCardParser.ParsedFile();
            // parseRecords fills parsedFile in place; identification and rawData are read from it
            // next.
            new TachoCardParser().parseRecords(this.data, parsedFile);
            // A parse failure, a missing identification or a wrong type throws here, and the catch
            // leaves saved false.
            CardIdentification card = (CardIdentification) parsedFile.data.identification.value;
            ZonedDateTime read = (ZonedDateTime) parsedFile.data.rawData.value;
            if (read == null) {
                // With no recorded download time, the import time in DateUtils.zone is used.
                read = ZonedDateTime.now(DateUtils.zone);
            }
            // name is a prefix for the stored file name; the callers pass "".
            CardData.Logger.insertFile(this.name.concat(this.fileName), this.data, card.cardNumber, card.holderFirstNames,
                    card.holderSurname, card.birthDate, card.expiryDate, 0, DateUtils.formatDateTime(read), read);
            // Reached only when the insert returned normally.
            saved = true;
        } catch (Exception ignored) {
        }
        this.context.sendBroadcast(new Intent("BROADCAST_REFRESH_ARCHIVE"));
        if (this.callback != null) {
            this.callback.onSaved(saved);
        }
    }
}
