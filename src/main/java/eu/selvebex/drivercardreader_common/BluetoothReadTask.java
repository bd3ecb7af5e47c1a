/*
 * Runs one card download over a connected Bluetooth LE reader and turns the result into a stored
 * file. It first sends a fixed sequence of labelled commands through activity.service. It then
 * loops over the data sub-messages, copying their payloads into a local buffer and acknowledging
 * each full one, and afterwards sends the closing commands and releases the activity's resources.
 * If data arrived, it parses the bytes with TachoCardParser, stores them through CardData.Logger,
 * bumps the read counter and broadcasts the new row id. Exceptions in each stage are caught and
 * surface only as activity.showError().
 */
package eu.selvebex.drivercardreader_common;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import java.time.ZonedDateTime;
import java.util.Arrays;

import unnamed.AnimatorUtils;
import unnamed.CardIdentification;
import unnamed.DateUtils;
import unnamed.ReadTimeout;
import unnamed.StatusUpdate;
import unnamed.TachoCardParser;
import unnamed.ToastUtil;

public final class BluetoothReadTask implements Runnable {
    public final ActivityReaderBluetooth activity;

    public BluetoothReadTask(ActivityReaderBluetooth activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.e("ReaderBT:Activity", "READ DDD");
        String deviceName = "";
        // Captured once in UTC before any traffic, so the file name, the stored path and the
        // inserted row all carry the moment the read began.
        final ZonedDateTime started = ZonedDateTime.now(DateUtils.utcZone);
        boolean downloaded = false;
        int dataLength = 0;
        // Fixed-size buffer for the whole download; dataLength counts the valid bytes in it, and
        // only that prefix is copied out for parsing.
        byte[] ddd = new byte[200000];
        byte[] response = null;
        // Set only when every setup step ran without an exception; an exception anywhere in setup
        // is swallowed and leaves it false, which skips the transfer and shows the error.
        boolean prepared = false;
        try {
            if (activity.service == null || !activity.service.isConnected()) {
                Log.e("ReaderBT:Activity", "Device not connected!");
                activity.showError();
                return;
            }
            BluetoothDevice device = activity.service.bluetoothDevice;
            if (null != device) {
                String deviceAddress = device.getAddress();
                deviceName = device.getName();
                // Falls back to the address when the device reports no name; this value is used
                // only as the comment of the server's read-counter event.
                if (null == deviceName) deviceName = deviceAddress;
            }

            // Cleared before the first command so that counts left from an earlier session do not
            // carry into this one.
            activity.service.readPosition = 0;
            activity.service.receivedLength = 0;
            // Each command is guarded by both connection checks; if the link drops, later steps
            // are skipped and response keeps the previous reply.
            if (activity.connected && activity.service.isConnected()) {
                response = activity.service.sendCommand(new byte[]{(byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x01, (byte) 0x82, (byte) 0xE1}, 3, "Stop Communication");
                Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response));
            }
            if (activity.connected && activity.service.isConnected()) {
                response = activity.service.sendCommand(new byte[]{(byte) 0x81, (byte) 0xEE, (byte) 0xF0, (byte) 0x81, (byte) 0xE0}, 5, "Start Communication");
                Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response) + (ActivityReaderBluetooth.verifyChecksum(response) ? " [CRC OK!]" : " [CRC FAIL!]"));
                // An empty reply is treated as a timeout: the error is shown, ReadTimeout handles
                // it, and the task returns before the transfer without reaching the final reset of
                // activity.connected.
                if (response.length == 0) {
                    Log.e("ReaderBT:Activity", "READ DDD END [false:TIMEOUT]");
                    activity.showError();
                    ReadTimeout.handle(activity, activity.handler);
                    return;
                }
            }
            if (activity.connected && activity.service.isConnected()) {
                response = activity.service.sendCommand(new byte[]{(byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x02, 0x10, (byte) 0x81, (byte) 0xF1}, 5, "Start Diagnostic Session Request");
                Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response) + (ActivityReaderBluetooth.verifyChecksum(response) ? " [CRC OK!]" : " [CRC FAIL!]"));
                if (response.length == 0) {
                    Log.e("ReaderBT:Activity", "READ DDD END [false:TIMEOUT]");
                    activity.showError();
                    ReadTimeout.handle(activity, activity.handler);
                    return;
                }
            }
            if (activity.connected && activity.service.isConnected()) {
                response = activity.service.sendCommand(new byte[]{(byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x0A, 0x35, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x99}, 5, "Request Upload");
                Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response) + (ActivityReaderBluetooth.verifyChecksum(response) ? " [CRC OK!]" : " [CRC FAIL!]"));
                if (response.length == 0) {
                    Log.e("ReaderBT:Activity", "READ DDD END [false:TIMEOUT]");
                    activity.showError();
                    ReadTimeout.handle(activity, activity.handler);
                    return;
                }
            }
            if (activity.connected && activity.service.isConnected()) {
                // This reply is not checked here; it is the first data sub-message, and the loop
                // below decides what to do with it.
                response = activity.service.sendCommand(new byte[]{(byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x02, 0x36, 0x06, (byte) 0x9C}, 30, "Card Download (default slot)");
                Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response) + (ActivityReaderBluetooth.verifyChecksum(response) ? " [CRC OK!]" : " [CRC FAIL!]"));
            }
            String message = activity.getString(R.string.msg_please_wait);
            activity.runOnUiThread(new StatusUpdate(activity, 0, message));

            // From here the progress indicator counts bytes, matching the dataLength values
            // written to it in the loop.
            activity.indicator.unit = ProgressController.Mode.bytes;
            prepared = true;
        } catch (Exception e) {
        }

        // Set only when the transfer was closed normally; otherwise the error is shown
        boolean closed = false;
        if (prepared) {
            boolean transferred = false;
            try {
                while (true) {
                    // A null or empty reply ends the loop with downloaded still false, yet
                    // transferred becomes true, so the closing commands still run.
                    if (response == null || response.length == 0) {
                        Log.e("ReaderBT:Activity", "TIMEOUT");
                        break;
                    }
                    // The byte at index 3 selects the case: 0x03 together with the pattern at
                    // indexes 4 and 6 waits for more data, values below 0xFF end the loop, and
                    // 0xFF marks a full data sub-message; 0x03 without that pattern ends the loop
                    // with no data added.
                    int status = response[3] & 0xff;
                    if (status == 0x03 && response[4] == 0x7F && response[6] == 0x78) {
                        // Wait for the service to collect the pending download
                        BluetoothLeService service = activity.service;
                        Log.w("ReaderBT:Service", "waitToFifoServiceDownload");
                        service.receivedLength = 0;
                        // Waits on the service's fifoSignal with 1200 as the limit; on success the
                        // reply is whatever the service received meanwhile, otherwise an empty
                        // array, which ends the loop on the next pass.
                        if (service.waitFor(service.fifoSignal, null, 1200)) {
                            response = Arrays.copyOfRange(service.receiveBuffer, 0, service.receivedLength);
                        } else {
                            response = new byte[0];
                        }
                        Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response) + (ActivityReaderBluetooth.verifyChecksum(response) ? " [CRC OK!]" : " [CRC FAIL!]"));
                    } else if (status < 0xff) {
                        if (status > 0x03) {
                            // The last data sub-message is shorter than a full one; its data counts too
                            System.arraycopy(response, 8, ddd, dataLength, response.length - 9);
                            dataLength = dataLength + response.length - 9;
                            downloaded = true;
                        }
                        break;
                    } else {
                        // Copy ddd data
                        System.arraycopy(response, 8, ddd, dataLength, response.length - 9);
                        // The payload starts at index 8 and excludes the final byte, so a 200-byte
                        // reply adds 191 bytes; more than 200000 bytes in total makes arraycopy
                        // throw, and the outer catch sends the task down the error path.
                        dataLength = dataLength + response.length - 9;
                        activity.indicator.progress = dataLength;

                        // The acknowledgement carries the big-endian value in bytes 6 and 7 plus
                        // one, split back into high byte x and low byte y; for bytes 0x00 and
                        // 0xFF, sc is 256, giving x = 1 and y = 0.
                        int sc = ((response[6] & 0xff) * 256) + ((response[7] & 0xff) + 1);
                        int x = (((sc & 0xFF00) / 256));
                        int y = ((sc & 0xFF));
                        byte arr[] = new byte[]{(byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x04, (byte) 0x83, 0x76, (byte) x, (byte) y, 0x00};
                        // Checksum: sum of the preceding bytes modulo 256
                        int sum = 0;
                        for (int j = 0; j < 9 - 1; j++) sum += arr[j];
                        arr[9 - 1] = (byte) (sum % 256);
                        // The reply to the acknowledgement becomes the next message that the loop
                        // examines.
                        response = activity.service.sendCommand(arr, 3, "Acknowledge sub message");
                        boolean success = ActivityReaderBluetooth.verifyChecksum(response);
                        Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response) + (success ? " [CRC OK!]" : " [CRC FAIL!]") + ", [DDD LENGTH=" + dataLength + "]");
                        // A checksum failure resends the same acknowledgement once; whatever comes
                        // back, even after a second failure, is handled by the next pass.
                        if (!success) {
                            Log.e("ReaderBT:Activity", "Retry Acknowledge sub message!");
                            response = activity.service.sendCommand(arr, 3, "Acknowledge sub message");
                            success = ActivityReaderBluetooth.verifyChecksum(response);
                            Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response) + (success ? " [CRC OK!]" : " [CRC FAIL AGAIN!]") + ", [DDD LENGTH=" + dataLength + "]");
                        }
                    }
                    // A disconnect reported by the activity stops the loop after the current
                    // message; the data copied so far stays in the buffer, but downloaded stays
                    // false.
                    if (!activity.connected) {
                        break;
                    }
                }
                transferred = true;
            } catch (Exception e) {
            }
            if (transferred) {
                try {
                    String messageDownloaded = activity.getString(R.string.ddd_downloaded);
                    activity.runOnUiThread(new StatusUpdate(activity, 0, messageDownloaded));
                    Log.e("ReaderBT:Activity", "READ DDD END [" + downloaded + "]");
                    // Closing commands go out only while connected; releaseResources and closed =
                    // true follow whether or not they were sent.
                    if (activity.connected && activity.service.isConnected()) {
                        response = activity.service.sendCommand(new byte[]{(byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x01, 0x37, (byte) 0x96}, 5, "Request Transfer Exit");
                        Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response));
                    }
                    if (activity.connected && activity.service.isConnected()) {
                        response = activity.service.sendCommand(new byte[]{(byte) 0x80, (byte) 0xEE, (byte) 0xF0, 0x01, (byte) 0x82, (byte) 0xE1}, 3, "Stop Communication");
                        Log.e("ReaderBT:Activity", "== " + BluetoothLeService.toHex(response));
                    }

                    activity.releaseResources();
                    Log.e("ReaderBT:Activity", "COMMUNICATION EXIT");
                    closed = true;
                } catch (Exception e) {
                }
            }
        }
        if (!closed) {
            activity.showError();
        }

        // downloaded depends only on the final short message and not on closed, so a complete
        // download is still parsed and stored even after the error was shown for a failed close.
        if (downloaded) {
            // download ok
            String messageParsing = activity.getString(R.string.msg_parsing_card);
            activity.runOnUiThread(new StatusUpdate(activity, 0, messageParsing));
            byte[] file = Arrays.copyOf(ddd, dataLength);
            TachoCardParser tacho = new TachoCardParser();
            TachoCardParser.ParsedFile parsedFile = new TachoCardParser.ParsedFile();
            try {
                tacho.parseRecords(file, parsedFile);
            } catch (Exception e) {
                // A download that does not parse is not stored: the read error, as ActivityReader gives it
                activity.showError();
                activity.connected = false;
                return;
            }
            // The identification record is cast to CardIdentification; its fields supply the file
            // name and the database columns.
            CardIdentification card = (CardIdentification) parsedFile.data.identification.value;
            String cardNumber = card.cardNumber;
            final String nationCode = StringLookup.lookup(card.issuingNation, StringLookup.LookupKey.alphacode);
            // The nation code is padded with underscores to three characters, so "D" becomes
            // "D__"; codes of three or more characters are kept as they are.
            final String group = nationCode.length() < 3 ? nationCode.concat("___").substring(0, 3) : nationCode;
            String firstNames = card.holderFirstNames;
            String surname = card.holderSurname;
            ZonedDateTime expiryDate = card.expiryDate;
            ZonedDateTime birthDate = card.birthDate;
            String fileName = AnimatorUtils.buildFileName(Synchronized.getFileNamePattern(), started, cardNumber, group, firstNames, surname);
            String path = DateUtils.formatDateTime(started);
            // The row stores the raw bytes with the holder details; its row id is what the
            // broadcast below carries.
            long rowId = CardData.Logger.insertFile(fileName, file, cardNumber, firstNames, surname,
                    birthDate, expiryDate, 0, path, started);
            DayStats.refreshNeeded = true;
            ServerApi.logEventWithComment(activity, "ActivityReader", "addDDD", cardNumber);
            ServerApi.logEventWithComment(activity, "ActivityReader", "incReadCounter", deviceName);
            // The read and the write of the count happen under the class lock, so another update
            // under the same lock cannot slip in between them.
            synchronized (Synchronized.class) {
                Synchronized.setReadCount(Synchronized.getReadCount() + 1);
            }
            ToastUtil.showToast(activity, activity.getString(R.string.file_ready));
            // The activity finishes before the broadcast that tells receivers which row was just
            // added.
            activity.finish();
            Intent whatToDoIntent = new Intent("BROADCAST_WHAT_TO_DO_READER");
            whatToDoIntent.putExtra("EXTRA_ROWID", rowId);
            activity.sendBroadcast(whatToDoIntent);
        } else {
            // download failed
            activity.showError();
        }
        // Reached after both a stored download and a failed one, but not after an early timeout
        // return or a parse failure.
        activity.connected = false;
    }
}
