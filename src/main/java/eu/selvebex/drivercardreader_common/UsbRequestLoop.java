/*
 * Runs as a loop on its own thread, listening on one USB request. Each pass queues the request on
 * buffer, blocks in requestWait and reads the completed bytes from the request's client data. A
 * two-byte message starting with 80 is turned into a SMART_CARD_PUT_IN or SMART_CARD_GET_OUT
 * broadcast sent through reader. When ReaderStatus is not Runing, a fresh readCardStatus query
 * decides presence instead of the message bit. The loop ends only when requestWait returns null,
 * and then it closes the connection.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;

import unnamed.DriverCardUtils;

public final class UsbRequestLoop implements Runnable {
    public final ActivityReader reader;
    public final UsbRequest request;
    public final ByteBuffer buffer;
    public final UsbDeviceConnection connection;

    public UsbRequestLoop(ActivityReader reader, UsbRequest request, ByteBuffer buffer, UsbDeviceConnection connection) {
        this.reader = reader;
        this.request = request;
        this.buffer = buffer;
        this.connection = connection;
    }

    @Override
    public void run() {

        while (true) {

            Log.w("SelvebexReader", "USBREQUEST.queue");
            DriverCardUtils.writeLog("SelvebexReader: USBREQUEST.queue");

            //
            // wait until the reader state is known
            //

            int maxWaitCount = 400;
            // Waits at most 400 × 50 ms = 20 s for ReaderStatus to leave Undefined; after that it
            // queues anyway.
            int waitCount = 0;
            while (ReaderStatus.current.equals(ReaderStatus.State.Undefined)) {
                if (waitCount >= maxWaitCount) {
                    break;
                }
                waitCount++;
                SystemClock.sleep(50);
            }

            // requestWait below blocks until some queued request on this connection completes, so
            // the queue must come first.
            request.queue(buffer);

            UsbRequest usbrequest = connection.requestWait();

            // A null result ends the loop for good and closes the connection, so this thread stops
            // listening.
            if (usbrequest == null) {
                Log.w("SelvebexReader", "USBREQUEST usbrequest = null");
                DriverCardUtils.writeLog("SelvebexReader: USBREQUEST usbrequest = null");

                Log.w("SelvebexReader", "USBDEVICECONNECTION.close");
                DriverCardUtils.writeLog("SelvebexReader: USBDEVICECONNECTION.close");

                connection.close();
                break;

            } else if (usbrequest.equals(request)) {

                // Reads the client data rather than buffer directly, so the caller must have set
                // the client data to the buffer it expects filled.
                ByteBuffer iM = (ByteBuffer) request.getClientData();

                // The write position marks how many bytes arrived; rewind copies them from the
                // start, and clear readies the buffer for the next queue.
                int size = iM.position();
                byte buf[] = new byte[size];
                iM.rewind();
                iM.get(buf);
                iM.clear();

                // Any other size or first byte is dropped without a broadcast.
                if (size == 2 && (buf[0] == 80)) {
                    // bit 0 of the second byte reports a present card

                    boolean cardpresentMSG = false;
                    // Only bit 0 matters: a second byte of 0x03 means present, and 0x02 means
                    // absent.
                    cardpresentMSG = (buf[1] & 0x1) == 1;

                    if (cardpresentMSG) {
                        Log.w("SelvebexReader", "USBREQUEST cardpresentMSG = true");
                        DriverCardUtils.writeLog("SelvebexReader: USBREQUEST cardpresentMSG = true");
                    } else {
                        Log.w("SelvebexReader", "USBREQUEST cardpresentMSG = false");
                        DriverCardUtils.writeLog("SelvebexReader: USBREQUEST cardpresentMSG = false");
                    }

                    boolean cardpresent = cardpresentMSG;
                    // When the state is anything but Runing, the message bit is replaced by a
                    // direct status query made after a 200 ms pause.
                    if (!ReaderStatus.current.equals(ReaderStatus.State.Runing)) {

                        // ask the reader for the card status
                        SystemClock.sleep(200);
                        ParamValue cardpresentCHKstatus = new ParamValue();
                        ParamValue status = new ParamValue();
                        ParamValue error = new ParamValue();
                        ParamValue length = new ParamValue();
                        ActivityReader.cardReader.readCardStatus(cardpresentCHKstatus, status, error, length);
                        CardPresence.Status cards = (CardPresence.Status) cardpresentCHKstatus.value;

                        boolean cardpresentCHK = false;
                        // Only the present-and-inactive and present-and-active statuses count as a
                        // card; any other value, including null, means absent.
                        if (cards == CardPresence.Status.ICC_PRESENT_AND_INACTIVE || cards == CardPresence.Status.ICC_PRESENT_AND_ACTIVE) {
                            cardpresentCHK = true;
                        }

                        if (cardpresentCHK) {
                            Log.w("SelvebexReader", "USBREQUEST cardpresentCHK = true");
                            DriverCardUtils.writeLog("SelvebexReader: USBREQUEST cardpresentCHK = true");
                        } else {
                            Log.w("SelvebexReader", "USBREQUEST cardpresentCHK = false");
                            DriverCardUtils.writeLog("SelvebexReader: USBREQUEST cardpresentCHK = false");
                        }

                        cardpresent = cardpresentCHK;
                    }


                    if (cardpresent) {
                        reader.sendBroadcast(new Intent("SMART_CARD_PUT_IN"));
                        // Goes straight back to queue the next read; the absent case broadcasts
                        // below and then loops the same way.
                        continue;
                    }
                    reader.sendBroadcast(new Intent("SMART_CARD_GET_OUT"));
                }
            }

        }


    }
}
