// STAND-IN (test only, stubs/): a Bluetooth LE tachograph card reader with a driver card; see the class comment below.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.robolectric.shadows.ShadowBluetoothGatt;

import eu.selvebex.drivercardreader_common.BluetoothLeService;

/**
 * STAND-IN for a Bluetooth LE tachograph card reader with a driver card in it, which can't be had
 * here. pair() makes it a paired device of Robolectric's ShadowBluetoothAdapter; when the app
 * connects to it (ShadowBluetoothDevice's connection interceptor) it offers the reader's serial
 * GATT service (BluetoothLeService's UUIDs), connects, and answers each command frame written to it
 * with one notification, from the card image it holds. Frames are 80 F0 EE, a length, the answer
 * and a checksum (byte sum):
 * - stop/start communication, diagnostic session, request upload, transfer exit: positive answer;
 * - card download: "response pending" (7F 36 78), then a moment later sub-message 1;
 * - acknowledge sub-message n: sub-message n, 76 06 n and up to 251 bytes of the image; the
 *   length byte FF marks a full data sub-message (the app takes the data from the frame's size),
 *   a shorter last one has its own length (4 + its bytes) and ends the transfer; after a full
 *   last one an empty sub-message (length 4) ends it.
 * After silentAfter answers it stops answering, as a reader that hangs.
 */
public final class BleCardReader {
    public static final int CHUNK = 251;

    public final byte[] image;
    public int silentAfter = Integer.MAX_VALUE;
    public int answers;
    public BluetoothGatt gatt;
    public BluetoothGattCallback app;
    public BluetoothGattCharacteristic notify;

    BleCardReader(byte[] image) {
        this.image = image;
    }

    /** A paired reader of this address and name, holding the card image. */
    public static BleCardReader pair(String address, String name, byte[] image) {
        final BleCardReader reader = new BleCardReader(image);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(device).setGattConnectionInterceptor(gatt -> reader.connect(gatt, device.getAddress()));
        return reader;
    }

    void connect(BluetoothGatt gatt, final String address) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLeService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // The shadow hands every GATT event to its callback: this one passes them on to the app's
        // and reads the written commands.
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        // A device answers the connection request a moment later
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /**
     * Link passes on only these five events; every other BluetoothGattCallback method, such as
     * onCharacteristicRead or onDescriptorRead, keeps the base class's empty body, so those events
     * never reach the app's callback through this reader.
     */
    final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            command(characteristic.getValue());
        }
    }

    void command(byte[] cmd) {
        // 0x81 frames carry the service in the format byte's length; 0x80 frames in a length byte
        int sid = (cmd[0] & 0xff) == 0x81 ? cmd[3] & 0xff : cmd[4] & 0xff;
        if (sid == 0x36) {
            answer(0x03, 0x7F, 0x36, 0x78);
            new Thread(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                subMessage(1);
            }).start();
        } else if (sid == 0x83) {
            subMessage((cmd[6] & 0xff) * 256 + (cmd[7] & 0xff));
        } else if (sid == 0x81) {
            answer(0x03, 0xC1, 0xEA, 0x8F);
        } else {
            answer(0x01, sid + 0x40);
        }
    }

    void subMessage(int counter) {
        int from = (counter - 1) * CHUNK;
        byte[] data = Arrays.copyOfRange(image, Math.min(from, image.length), Math.min(from + CHUNK, image.length));
        int[] frame = new int[5 + data.length];
        frame[0] = data.length == CHUNK ? 0xFF : 4 + data.length;
        frame[1] = 0x76;
        frame[2] = 0x06;
        frame[3] = counter >> 8;
        frame[4] = counter & 0xff;
        for (int i = 0; i < data.length; i++) {
            frame[5 + i] = data[i] & 0xff;
        }
        answer(frame);
    }

    /** One notification: 80 F0 EE, then length and answer as given, then the checksum. */
    void answer(int... lengthAndAnswer) {
        if (answers++ >= silentAfter) {
            return;
        }
        byte[] frame = new byte[3 + lengthAndAnswer.length + 1];
        frame[0] = (byte) 0x80;
        frame[1] = (byte) 0xF0;
        frame[2] = (byte) 0xEE;
        int sum = 0x80 + 0xF0 + 0xEE;
        for (int i = 0; i < lengthAndAnswer.length; i++) {
            frame[3 + i] = (byte) lengthAndAnswer[i];
            sum += lengthAndAnswer[i];
        }
        frame[frame.length - 1] = (byte) sum;
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify, frame);
    }
}
