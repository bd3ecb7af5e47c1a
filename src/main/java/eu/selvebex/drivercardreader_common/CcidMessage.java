/*
 * Builds the commands sent to the reader and decodes the header of its replies. build lays the
 * header out around the given data and stamps each message with the next value of the shared
 * sequence counter. parse pulls the status bits, bError and the little-endian length back out into
 * ParamValue holders passed in by the caller. Neither method touches the USB connection; they only
 * fill and read byte arrays.
 */
package eu.selvebex.drivercardreader_common;

/**
 * The CCID messages of the USB smart-card reader. Each starts with a 10-byte header: bMessageType,
 * dwLength (little-endian), bSlot, bSeq, then three bytes that a reply uses for bStatus, bError
 * and one more; dwLength bytes of data follow.
 */
public final class CcidMessage {

    /** bmCommandStatus, bits 6-7 of a reply's bStatus. */
    public enum Status {PROCESSED_WITHOUT_ERROR, FAILED, TIME_EXTENSION_REQUESTED}

    /**
     * Shared by every build call and not synchronized. After 127 it wraps to -128, which is 0x80
     * on the wire, so bSeq runs through 0..255 and then repeats.
     */
    public static byte sequence = 0;

    /** A PC_to_RDR message of the given type for slot 0: the header, then the data. */
    public static byte[] build(int type, byte[] data) {
        // The new array starts zeroed, so bytes 3-5 and 7-9 stay 0: slot 0, and the reply-only
        // fields are empty.
        byte[] message = new byte[10 + data.length];
        message[0] = (byte) type;
        // Only the low two bytes of dwLength are written, so data of up to 65535 bytes is
        // described exactly. For example, 300 bytes gives 0x2C then 0x01.
        message[1] = (byte) data.length;
        message[2] = (byte) (data.length >> 8);
        // Post-increment: this message carries the current value and the next message gets one
        // more.
        message[6] = sequence++;
        System.arraycopy(data, 0, message, 10, data.length);
        return message;
    }

    /**
     * Reads the header of a RDR_to_PC reply: its type, the card's CardPresence.Status, the command
     * Status, bError and dwLength. False when the block is shorter than a header.
     */
    public static boolean parse(byte[] data, int len, ParamValue type, ParamValue presence, ParamValue status, ParamValue error, ParamValue length) {
        // A block shorter than a header is rejected before any holder is written, so on false
        // every holder keeps its old value.
        if (len < 10) {
            return false;
        }
        // The 0xff mask reads type bytes above 0x7F as 128..255 rather than as negative numbers.
        type.setIntValue(data[0] & 0xff);
        // the value 3 is reserved: no card, and a failed command
        presence.value = CardPresence.Status.values()[Math.min(data[7] & 0x03, 2)];
        // The byte is sign-extended before the shift, and the mask keeps only the top two bits.
        // For example, 0xC2 is -62, shifts to -1 and masks to 3. bStatus 0x41 gives presence 1
        // (inactive) and command 1 (failed).
        int command = (data[7] >> 6) & 0x03;
        status.value = command == 3 ? Status.FAILED : Status.values()[command];
        error.setIntValue(data[8] & 0xff);
        // Little-endian: the bytes 0x05 0x01 0x00 0x00 give 261. Only the header is read; checking
        // that len also covers these data bytes is left to the caller.
        length.setIntValue((data[1] & 0xff) | (data[2] & 0xff) << 8 | (data[3] & 0xff) << 16 | (data[4] & 0xff) << 24);
        return true;
    }
}
