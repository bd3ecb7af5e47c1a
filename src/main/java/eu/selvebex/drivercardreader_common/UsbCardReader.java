/*
 * Sends one request over a USB bulk OUT endpoint and collects the reader's reply from the bulk IN
 * endpoint, reassembling it from reads of up to 300 bytes. exchange parses the first block's
 * header with CcidMessage to learn the payload length and status, and skips time-extension
 * replies. It returns the whole reply, header included, only when the status is
 * PROCESSED_WITHOUT_ERROR. The static debug and verbose flags turn on hex logging to Log and
 * DriverCardUtils.writeLog.
 */
package eu.selvebex.drivercardreader_common;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.util.Arrays;

import unnamed.AnimatorUtils;
import unnamed.DriverCardUtils;

public final class UsbCardReader {
    public static boolean debug = false;
    public static Boolean verbose = false;
    public final UsbDeviceConnection connection;
    public final UsbEndpoint outEndpoint;
    public final UsbEndpoint inEndpoint;
    /**
     * Every exchange call on this object reuses this array as the read buffer for each block.
     */
    public final byte[] inBuffer;

    public UsbCardReader(UsbDeviceConnection conn, UsbEndpoint out, UsbEndpoint in) {

        this.connection = conn;
        this.outEndpoint = out;
        this.inEndpoint = in;
        this.inBuffer = new byte[300];
    }

    /**
     * Logs only when the mode actually changes.
     */
    public static void setDebug(boolean mode) {
        if (mode != UsbCardReader.debug) {
            UsbCardReader.debug = mode;
            Log.w("CardReader", "DEBUG=" + UsbCardReader.debug);
            DriverCardUtils.writeLog("CardReader: DEBUG=" + UsbCardReader.debug);
        }
    }

    public final boolean exchange(byte[] request, ParamValue result) {
        if (debug || verbose)
            Log.w("CardReader", ">>> " + AnimatorUtils.toHex(request, request.length));
        if (debug || verbose)
            DriverCardUtils.writeLog("CardReader: >>> " + AnimatorUtils.toHex(request, request.length));
        // The request must be written in full within 1000 ms; otherwise the call returns false
        // without reading.
        if (this.connection.bulkTransfer(this.outEndpoint, request, request.length, 1000) == request.length) {
            byte[] buffer = new byte[1024];
            int pos = 0;
            int length = 0;
            CcidMessage.Status status;
            ParamValue typeValue = new ParamValue();
            ParamValue presenceValue = new ParamValue();
            ParamValue statusValue = new ParamValue();
            ParamValue lengthValue = new ParamValue();
            ParamValue errorValue = new ParamValue();
            do {
                byte[] data = this.inBuffer;
                int received = this.connection.bulkTransfer(this.inEndpoint, data, data.length, 5000);
                // Each read waits up to 5000 ms, and a negative count ends the exchange with
                // false.
                if (received < 0) {
                    return false;
                }
                if (debug || verbose)
                    Log.w("CardReader", "<<< " + AnimatorUtils.toHex(data, received));
                if (debug || verbose)
                    DriverCardUtils.writeLog("CardReader: <<< " + AnimatorUtils.toHex(data, received));
                // Only a block read while pos is 0 is parsed as a header.
                if ((pos == 0) && (!CcidMessage.parse(data, received, typeValue, presenceValue, statusValue, errorValue, lengthValue))) {
                    return false;
                }
                if (pos == 0) {
                    // the first block carries the payload length; the header adds 10 bytes
                    length = lengthValue.getIntValue() + 10;
                    status = (CcidMessage.Status) statusValue.value;
                    // continue jumps to the loop test with pos still 0, so the next block is
                    // parsed as a fresh header.
                    if (status == CcidMessage.Status.TIME_EXTENSION_REQUESTED) {
                        continue;
                    }
                    // After a failure status the loop stops, and the status check below returns
                    // false.
                    if (status == CcidMessage.Status.FAILED) {
                        break;
                    }

                }
                // The loop ends only when pos equals length exactly. Example: payload 20 expects 30
                // bytes, so reads of 16 and then 14 bytes finish it.
                System.arraycopy(data, 0, buffer, pos, received);
                pos += received;
            } while (pos != length);

            if (statusValue.value != CcidMessage.Status.PROCESSED_WITHOUT_ERROR) {
                return false;
            }
            // The copy keeps the 10 header bytes in front of the payload.
            result.value = Arrays.copyOfRange(buffer, 0, pos);
            return true;
        }
        return false;
    }
}
