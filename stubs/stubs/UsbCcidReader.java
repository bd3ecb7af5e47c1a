// STAND-IN (test only, stubs/): a USB CCID smart-card reader with a driver card; see the class comment below.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN for a USB smart-card reader (CCID class) holding a tachograph driver card, which can't
 * be had here. attach() adds it to Robolectric's ShadowUsbManager (permission granted) as a device
 * with one CCID interface: bulk OUT, bulk IN and interrupt IN. Robolectric's own connection shadow
 * pipes bulk OUT data nowhere useful, so the two shadows below route the app's transfers to it
 * (a test names them in @Config(shadows = {UsbCcidReader.Connection.class, UsbCcidReader.Request.class})):
 * - interrupt IN: RDR_to_PC_NotifySlotChange (0x50; bit 0 card present, bit 1 changed) when the
 *   card is put in or taken out, and once when the connection opens with a card in;
 * - bulk OUT, then IN: PC_to_RDR_GetSlotStatus, IccPowerOn, IccPowerOff and XfrBlock. The card
 *   answers SELECT (an application by name, a file by id) and READ BINARY (offset in P1-P2; 6282
 *   when the file ends before Le bytes, 6B00 past its end) from a card image in TachoCardParser's
 *   layout: records of tag (the file id), kind (0 = DF Tachograph, 2 = DF Tachograph_G2), length.
 * Once the card is out, every card command fails (bStatus 0x42, bError ICC_MUTE), as on a reader.
 */
public final class UsbCcidReader {

    public static final byte[] TACHOGRAPH = {(byte) 0xFF, 'T', 'A', 'C', 'H', 'O'};
    public static final byte[] TACHOGRAPH_G2 = {(byte) 0xFF, 'S', 'M', 'R', 'D', 'T'};
    public static final byte[] ATR = {0x3B, (byte) 0x9F, (byte) 0x96, (byte) 0x80, 0x1F, (byte) 0xC7};

    public static UsbCcidReader attached;

    public final UsbDevice device;
    public final LinkedBlockingDeque<byte[]> notifications = new LinkedBlockingDeque<>();
    public final LinkedBlockingDeque<byte[]> replies = new LinkedBlockingDeque<>();
    /** The card's files by kind << 16 | file id. */
    public final HashMap<Integer, byte[]> files = new HashMap<>();
    public volatile boolean cardIn;
    public volatile boolean closed;
    public boolean powered;
    public int application = -1;
    public byte[] selected;
    /** The card is pulled out on this APDU (0 = the next one); negative: never. */
    public int pullAt = -1;
    public UsbRequest request;
    public ByteBuffer buffer;

    public UsbCcidReader(UsbDevice device) {
        this.device = device;
    }

    public static UsbCcidReader attach() {
        UsbInterface ccid = new UsbInterface(0, 0, "CCID", UsbConstants.USB_CLASS_CSCID, 0, 0);
        ccid.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 24)});
        UsbConfiguration configuration = new UsbConfiguration(1, "CCID", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{ccid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x072F, 0x90CC, 0, 0, 0, "Stand-in",
                "CCID card reader", "1.00", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        attached = new UsbCcidReader(device);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return attached;
    }

    /** Puts a card with this image in. */
    public synchronized void insert(byte[] image) {
        files.clear();
        for (int pos = 0; pos + 5 <= image.length; pos += 5 + ((image[pos + 3] & 0xff) << 8 | image[pos + 4] & 0xff)) {
            int length = (image[pos + 3] & 0xff) << 8 | image[pos + 4] & 0xff;
            files.put((image[pos + 2] & 0xff) << 16 | (image[pos] & 0xff) << 8 | image[pos + 1] & 0xff,
                    Arrays.copyOfRange(image, pos + 5, pos + 5 + length));
        }
        cardIn = true;
        powered = false;
        notifications.add(new byte[]{0x50, 0x03});
    }

    public synchronized void takeOut() {
        cardIn = false;
        powered = false;
        notifications.add(new byte[]{0x50, 0x02});
    }

    int bulkTransfer(UsbEndpoint endpoint, byte[] data, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            replies.add(answer(Arrays.copyOfRange(data, offset, offset + length)));
            return length;
        }
        byte[] reply;
        try {
            reply = replies.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return -1;
        }
        if (reply == null) {
            return -1;
        }
        int count = Math.min(length, reply.length);
        System.arraycopy(reply, 0, data, offset, count);
        if (count < reply.length) {
            replies.addFirst(Arrays.copyOfRange(reply, count, reply.length));
        }
        return count;
    }

    /** The reader's answer to one PC_to_RDR message. */
    synchronized byte[] answer(byte[] command) {
        int type = command[0] & 0xff;
        byte sequence = command[6];
        if (type == 0x6F && pullAt >= 0 && pullAt-- == 0) {
            takeOut();
        }
        int slot = !cardIn ? 2 : powered ? 0 : 1;
        if (type == 0x65) {
            return reply(0x81, sequence, slot, 0, new byte[0]);
        }
        if (type == 0x63) {
            powered = false;
            return reply(0x81, sequence, cardIn ? 1 : 2, 0, new byte[0]);
        }
        if (!cardIn) {
            return reply(0x80, sequence, 0x40 | slot, 0xFE, new byte[0]);
        }
        if (type == 0x62) {
            powered = true;
            return reply(0x80, sequence, 0, 0, ATR);
        }
        if (type == 0x6F && powered) {
            return reply(0x80, sequence, 0, 0, apdu(Arrays.copyOfRange(command, 10, command.length)));
        }
        // Any other message type, SetParameters and Escape included, gets a failed DataBlock with
        // bError 0, which CCID defines as command not supported; a CCID reader answers those with
        // RDR_to_PC_Parameters (0x82) or RDR_to_PC_Escape (0x83).
        return reply(0x80, sequence, 0x40 | slot, 0, new byte[0]);
    }

    static byte[] reply(int type, byte sequence, int status, int error, byte[] data) {
        byte[] reply = new byte[10 + data.length];
        reply[0] = (byte) type;
        reply[1] = (byte) data.length;
        reply[2] = (byte) (data.length >> 8);
        reply[6] = sequence;
        reply[7] = (byte) status;
        reply[8] = (byte) error;
        System.arraycopy(data, 0, reply, 10, data.length);
        return reply;
    }

    /** The card's answer to one APDU: data, then SW1 SW2. */
    byte[] apdu(byte[] apdu) {
        int ins = apdu[1] & 0xff;
        int p1 = apdu[2] & 0xff;
        if (ins == 0xA4 && p1 == 0x04) {
            byte[] name = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xff));
            application = Arrays.equals(name, TACHOGRAPH) ? 0 : Arrays.equals(name, TACHOGRAPH_G2)
                    && files.keySet().stream().anyMatch(key -> key >> 16 == 2) ? 2 : -1;
            selected = null;
            return sw(new byte[0], application < 0 ? 0x6A82 : 0x9000);
        }
        if (ins == 0xA4 && p1 == 0x02) {
            selected = application < 0 ? null : files.get(application << 16 | (apdu[5] & 0xff) << 8 | apdu[6] & 0xff);
            return sw(new byte[0], selected == null ? 0x6A82 : 0x9000);
        }
        if (ins == 0xB0) {
            if (selected == null) {
                return sw(new byte[0], 0x6986);
            }
            // Bit 8 of P1 is dropped and P1-P2 read as one offset; ISO 7816-4 instead takes that
            // bit as naming a short EF identifier in P1, with the offset in P2.
            int offset = (p1 & 0x7F) << 8 | apdu[3] & 0xff;
            int le = apdu[4] == 0 ? 256 : apdu[4] & 0xff;
            if (offset >= selected.length) {
                return sw(new byte[0], 0x6B00);
            }
            byte[] data = Arrays.copyOfRange(selected, offset, Math.min(offset + le, selected.length));
            return sw(data, data.length < le ? 0x6282 : 0x9000);
        }
        return sw(new byte[0], 0x6D00);
    }

    static byte[] sw(byte[] data, int sw) {
        byte[] answer = Arrays.copyOf(data, data.length + 2);
        answer[data.length] = (byte) (sw >> 8);
        answer[data.length + 1] = (byte) sw;
        return answer;
    }

    /** Blocks until the reader has a notification for the queued request; null once the connection is closed. */
    UsbRequest requestWait() {
        while (!closed) {
            try {
                byte[] message = notifications.poll(20, TimeUnit.MILLISECONDS);
                if (message != null) {
                    buffer.put(message);
                    return request;
                }
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /** The app's connection to the reader. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        /**
         * This ignores the interface and force and always succeeds; it also queues a slot-change
         * notification when a card is in, which the platform's claimInterface does not send.
         */
        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            attached.closed = false;
            if (attached.cardIn) {
                attached.notifications.add(new byte[]{0x50, 0x01});
            }
            return true;
        }

        /**
         * OUT transfers here ignore the timeout and always report the whole length as sent; IN
         * transfers use the timeout only to wait for a queued reply.
         */
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            return attached.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }

        @Implementation
        protected UsbRequest requestWait() {
            return attached.requestWait();
        }

        @Implementation
        protected void close() {
            attached.closed = true;
        }
    }

    /** The app's request on the interrupt endpoint: queue hands its buffer to the reader. */
    @Implements(UsbRequest.class)
    public static class Request {
        @RealObject
        UsbRequest real;

        /**
         * This ignores the connection and endpoint and always succeeds, so requestWait serves
         * interrupt notifications whatever endpoint the request names, while the platform binds a
         * request to its endpoint.
         */
        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            return true;
        }

        /**
         * Only the last queued request and buffer are kept, so a second queue replaces the first,
         * where the platform lets several requests wait at once.
         */
        @Implementation
        protected boolean queue(ByteBuffer buffer) {
            attached.request = real;
            attached.buffer = buffer;
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
