/*
 * Keeps one GATT connection and a single answer buffer that the GATT callback thread and the
 * caller of sendCommand share. The connect path is a chain of callbacks, each one starting the
 * next step; only the descriptor write at its end reports success, and a failure anywhere on the
 * way reports false instead. Command and answer pair up through fifoSignal: sendCommand empties
 * the buffer, writes, and blocks in waitFor until onCharacteristicChanged has appended bytes and
 * notified. Only one command may be outstanding at a time, because each call resets the shared
 * buffer.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * The link to a Bluetooth LE card reader. ActivityReaderBluetooth binds it, fills in
 * bluetoothAdapter and connects to the reader with gattCallback. Once connected, the MTU is raised
 * so that a whole reader frame comes in one notification, the reader's serial service is looked up
 * and its notifications are switched on; then ACTION_GATT_CONNECTING goes out with EXTRA_RESULT
 * true. When the link fails or drops it goes out with false and the GATT status in EXTRA_STATUS.
 * sendCommand writes one command frame and waits for the answer, which the notifications put into
 * receiveBuffer.
 */
public class BluetoothLeService extends Service {

    // The reader's serial service: commands are written to WRITE_UUID, answers come as
    // notifications of NOTIFY_UUID.
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The client characteristic configuration descriptor, written in onServicesDiscovered to
     * switch notifications on.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Handed out by onBind; the binding screen reaches the service through owner.
     */
    public class LocalBinder extends Binder {
        public final BluetoothLeService owner = BluetoothLeService.this;
    }

    public final LocalBinder binder = new LocalBinder();
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice bluetoothDevice;
    public BluetoothGatt bluetoothGatt;
    public BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Written on the GATT callback thread and read through isConnected from other threads, hence
     * volatile.
     */
    public volatile boolean connected;

    /** The answer so far: readPosition..receivedLength of receiveBuffer. fifoSignal guards both. */
    public int readPosition;
    public int receivedLength;
    public final byte[] receiveBuffer = new byte[200000];
    public final Object fifoSignal = new Object();

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i("CardBT:Service", "onConnectionStateChange (status=" + status + ", state=" + newState + ")");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                // A connection alone is not readiness: the MTU request starts the chain that ends
                // in onDescriptorWrite.
                gatt.requestMtu(517);
            } else {
                // Any state other than connected, including the drop of a working link, reports
                // false along with the status.
                connected = false;
                broadcastConnecting(false, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Discovery starts whatever the MTU outcome, since status is not checked.
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                broadcastConnecting(false, status);
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            // This only routes the notifications locally to onCharacteristicChanged; the
            // descriptor write below is what turns them on at the reader.
            gatt.setCharacteristicNotification(notify, true);
            // The reader sends nothing until its client configuration asks for notifications
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The last step of the connect chain: a successful write gives EXTRA_RESULT true.
            broadcastConnecting(status == BluetoothGatt.GATT_SUCCESS, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            synchronized (fifoSignal) {
                // Each notification is appended after the bytes already received, so an answer may
                // come in several pieces.
                System.arraycopy(value, 0, receiveBuffer, receivedLength, value.length);
                receivedLength += value.length;
                // Wakes waitFor as soon as any bytes have arrived.
                fifoSignal.notifyAll();
            }
        }
    };

    public void broadcastConnecting(boolean result, int status) {
        Intent intent = new Intent("ACTION_GATT_CONNECTING");
        intent.putExtra("EXTRA_RESULT", result);
        intent.putExtra("EXTRA_STATUS", status);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        super.onDestroy();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Writes one command frame; the answer, or an empty array after timeout seconds. */
    public byte[] sendCommand(byte[] cmd, int timeout, String label) {
        Log.d("CardBT:Service", label + ": " + toHex(cmd));
        synchronized (fifoSignal) {
            // Both positions are cleared before the write, so that bytes of an earlier answer
            // cannot be taken for this one.
            readPosition = 0;
            receivedLength = 0;
        }
        writeCharacteristic.setValue(cmd);
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
        // timeout is in seconds; 5 gives a wait of 5000 ms.
        if (!waitFor(fifoSignal, label, timeout * 1000)) {
            return new byte[0];
        }
        synchronized (fifoSignal) {
            // Returns a copy, so the caller keeps its bytes after the next command resets the
            // buffer.
            return Arrays.copyOfRange(receiveBuffer, readPosition, receivedLength);
        }
    }

    /** Waits up to ms for an answer in receiveBuffer; true once there is one. */
    public boolean waitFor(Object signal, String label, int ms) {
        long end = System.currentTimeMillis() + ms;
        synchronized (signal) {
            // The loop survives spurious wakeups and checks the deadline again on each turn. With
            // ms 5000 and a wakeup after 2000 ms with nothing received, it waits again for about
            // 3000 ms. It ends as soon as receivedLength is above zero.
            while (receivedLength == 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    Log.w("CardBT:Service", "No answer: " + label);
                    return false;
                }
                try {
                    signal.wait(left);
                } catch (InterruptedException e) {
                    // An interrupt is treated like a timeout.
                    return false;
                }
            }
            return true;
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps negative bytes at two digits: (byte) 0xA4 prints as A4, so
            // {0x00, 0xA4} gives 00 A4 once the trailing space is trimmed. An empty array gives an
            // empty string.
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    public static String describeResponse(byte[] data) {
        // An empty array is what sendCommand returns on a timeout.
        return data.length == 0 ? "[no answer]" : toHex(data);
    }
}
