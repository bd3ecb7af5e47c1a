/*
 * Reads a driver card through a CCID USB reader. readCard powers the card, then calls readFiles
 * for each application, which selects every listed file and collects it through transmit into one
 * tagged image. transmit wraps an APDU for UsbCardReader.exchange and strips the reply header.
 * sw() reads the status word that decides each step. encrypt is a static helper that needs no
 * instance.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import eu.selvebex.drivercardreader_common.CcidMessage;
import eu.selvebex.drivercardreader_common.ParamValue;
import eu.selvebex.drivercardreader_common.UsbCardReader;

/**
 * The payload encoding of every server call: Base64 of the UTF-8 text, in one line, so it fits
 * into the JSON string that ServerApi.postRequest sends.
 *
 * An instance is the card slot of ActivityReader's USB reader: it talks to the driver card through
 * UsbCardReader's CCID exchange.
 */
public class CardReader {

    public static String encrypt(String text) {
        // The empty string encodes to "".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The driver card's applications: DF Tachograph (first generation) and DF Tachograph_G2. */
    public static final byte[] TACHOGRAPH = {(byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F};
    public static final byte[] TACHOGRAPH_G2 = {(byte) 0xFF, 0x53, 0x4D, 0x52, 0x44, 0x54};

    /**
     * The files of each application that TachoCardParser reads. Application_Identification comes
     * first: the parser takes the other files' record counts from it.
     */
    public static final int[] FILES = {0x0501, 0x0520, 0x0521, 0x050E, 0x0502, 0x0503, 0x0504, 0x0505, 0x0506, 0x0522};
    public static final int[] FILES_G2 = {0x0501, 0x0506, 0x0522, 0x0524, 0x0525, 0x0528, 0x0529, 0x0530};

    public final UsbCardReader usb;

    public CardReader(UsbCardReader usb) {
        this.usb = usb;
    }

    /**
     * Asks the reader for its slot's status (PC_to_RDR_GetSlotStatus): presence gets the card's
     * CardPresence.Status, status, error and length the rest of the reply's header. A reader that
     * does not answer (or answers with a failed command) leaves them unset.
     */
    public final boolean readCardStatus(ParamValue presence, ParamValue status, ParamValue error, ParamValue length) {
        ParamValue reply = new ParamValue();
        // The message carries no data. Only a failed exchange returns false here; the rest is
        // decided by CcidMessage.parse.
        if (!usb.exchange(CcidMessage.build(0x65, new byte[0]), reply)) {
            return false;
        }
        byte[] data = reply.getBytesValue();
        // The first parsed value goes into a throwaway ParamValue; only the four caller values are
        // kept.
        return CcidMessage.parse(data, data.length, new ParamValue(), presence, status, error, length);
    }

    /**
     * Powers the card (PC_to_RDR_IccPowerOn) and reads its files into one card image as
     * TachoCardParser reads it: per file its id as the tag, the kind (0 first generation, 2
     * second) and the length, then the data. A card without the second-generation application is
     * read without it. False when the reader or the card stops answering, e.g. the card was pulled.
     */
    public final boolean readCard(ParamValue image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The power-on reply is ignored, and only a failed exchange stops the read. The || chain
        // runs in order, so the second-generation files are read only after the first application
        // succeeded. The image is set only when every step passes.
        if (!usb.exchange(CcidMessage.build(0x62, new byte[0]), new ParamValue())
                || !readFiles(TACHOGRAPH, FILES, 0, out, false) || !readFiles(TACHOGRAPH_G2, FILES_G2, 2, out, true)) {
            return false;
        }
        image.setBytesValue(out.toByteArray());
        return true;
    }

    /** Selects the application, then each of its files the card has, and reads them whole. */
    public final boolean readFiles(byte[] application, int[] files, int kind, ByteArrayOutputStream out, boolean optional) {
        // Byte 0 stays 0 from the array's initialisation. Byte 4 is the name's length, and the
        // name follows from byte 5.
        byte[] select = new byte[5 + application.length];
        select[1] = (byte) 0xA4;
        select[2] = 0x04;
        select[3] = 0x0C;
        select[4] = (byte) application.length;
        System.arraycopy(application, 0, select, 5, application.length);
        byte[] answer = transmit(select);
        if (answer == null) {
            return false;
        }
        // A refused select fails a required application but passes an optional one, so readCard
        // goes on without it.
        if (sw(answer) != 0x9000) {
            return optional;
        }
        for (int fid : files) {
            // A file the card refuses to select is skipped, not treated as an error.
            answer = transmit(new byte[]{0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, (byte) (fid >> 8), (byte) fid});
            if (answer == null) {
                return false;
            }
            if (sw(answer) != 0x9000) {
                continue;
            }
            // READ BINARY, 255 bytes at a time from the next offset, until the card tells of the
            // file's end: 6282 (it came before the 255th byte) or 6B00 (the offset is past it).
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int sw = 0x9000;
            // Each pass asks from the current size as the offset. For example, a 300-byte file
            // reads 255 bytes with 9000, then 45 bytes with 6282, and ends at 300.
            while (sw == 0x9000) {
                int offset = data.size();
                // The offset goes in two bytes, high byte first, and 0xFF asks for up to 255
                // bytes.
                answer = transmit(new byte[]{0x00, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) 0xFF});
                if (answer == null) {
                    return false;
                }
                sw = sw(answer);
                // Only the data before the two status bytes is kept.
                if (sw == 0x9000 || sw == 0x6282) {
                    data.write(answer, 0, answer.length - 2);
                }
            }
            // A file is written only when its end was reached as described above. Any other status
            // ends the loop and leaves the file out of the image. The 300-byte example gets the
            // header 05 01, kind, 01 2C before its data.
            if (sw == 0x6282 || sw == 0x6B00) {
                out.write(fid >> 8);
                out.write(fid);
                out.write(kind);
                out.write(data.size() >> 8);
                out.write(data.size());
                out.write(data.toByteArray(), 0, data.size());
            }
        }
        return true;
    }

    /** One APDU in a PC_to_RDR_XfrBlock: the card's answer (data, SW1, SW2), or null when the exchange fails. */
    public final byte[] transmit(byte[] apdu) {
        ParamValue reply = new ParamValue();
        // The first 10 bytes are the reader's reply header. Fewer than 12 bytes would leave no
        // room for the two status bytes that sw() reads.
        if (!usb.exchange(CcidMessage.build(0x6F, apdu), reply) || reply.getBytesValue().length < 12) {
            return null;
        }
        // What is left after the header is the card's data followed by SW1 and SW2.
        return Arrays.copyOfRange(reply.getBytesValue(), 10, reply.getBytesValue().length);
    }

    public static int sw(byte[] answer) {
        // The last two bytes form the status word, high byte first. For example, an answer ending
        // 0x90 0x00 gives 0x9000; masking stops sign extension.
        return (answer[answer.length - 2] & 0xff) << 8 | (answer[answer.length - 1] & 0xff);
    }
}
