/*
 * Finds the first attached USB smart-card reader, asks for permission if needed, opens it and
 * starts a thread that watches the reader's interrupt endpoint. A broadcast receiver turns card
 * insertion and removal, permission answers and attach and detach events into actions: an
 * insertion starts one card read at a time on a worker thread, and a detach of the open reader
 * closes it. The static cardReader and ReaderStatus.current are shared between the UI thread, the
 * watching loop and the read task. A stored card closes this screen and hands its row id to the
 * screen below by broadcast.
 */
package eu.selvebex.drivercardreader_common;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;
import java.time.ZonedDateTime;

import unnamed.AnimatorUtils;
import unnamed.CardReader;
import unnamed.CardIdentification;
import unnamed.DateUtils;
import unnamed.BaseActivity;
import unnamed.TachoCardParser;
import unnamed.ToastUtil;

/**
 * The USB reader screen. It connects to the first attached smart-card reader (interface class
 * CCID), asking for the USB permission first. UsbRequestLoop watches the reader's interrupt
 * endpoint and broadcasts SMART_CARD_PUT_IN / SMART_CARD_GET_OUT; an inserted card is read by
 * ReadCardTask, stored in the archive, and the screen below opens its to-do dialog
 * (BROADCAST_WHAT_TO_DO_READER).
 */
public class ActivityReader extends BaseActivity {

    /** The answer to the permission request; the system adds EXTRA_PERMISSION_GRANTED. */
    public static final String ACTION_USB_PERMISSION = "eu.selvebex.drivercardreader_common.USB_PERMISSION";

    /** The reader's card slot; UsbRequestLoop asks it for the card's status. */
    public static CardReader cardReader;

    /**
     * A null connection means no reader is open; the receiver relies on this for attach and
     * detach.
     */
    public UsbManager usbManager;
    public UsbDevice device;
    public UsbDeviceConnection connection;
    public ReaderReceiver receiver;
    public ImageView iconView;
    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        ServerApi.logEvent(this, "ActivityReader", "onCreate");
        iconView = findViewById(R.id.icon_reading);
        statusText = findViewById(R.id.message_text);
        ReaderStatus.current = ReaderStatus.State.Undefined;
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        receiver = new ReaderReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SMART_CARD_PUT_IN");
        filter.addAction("SMART_CARD_GET_OUT");
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        openReader();
        // As on the Bluetooth screen: a rotation would recreate the screen mid-read.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /**
     * Connects to the first attached CCID reader. Without the permission it asks for it first; the
     * answer comes back as ACTION_USB_PERMISSION.
     */
    public final void openReader() {
        // Only the first CCID interface found on any device is used; every path through the inner
        // loop returns.
        for (UsbDevice attached : usbManager.getDeviceList().values()) {
            for (int i = 0; i < attached.getInterfaceCount(); i++) {
                if (attached.getInterface(i).getInterfaceClass() != UsbConstants.USB_CLASS_CSCID) {
                    continue;
                }
                if (!usbManager.hasPermission(attached)) {
                    // The package makes the broadcast reach this app's receiver; the PendingIntent
                    // is mutable so the system can add EXTRA_PERMISSION_GRANTED to it.
                    Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
                    usbManager.requestPermission(attached, PendingIntent.getBroadcast(this, 0, permission, PendingIntent.FLAG_MUTABLE));
                    return;
                }
                connect(attached, attached.getInterface(i));
                return;
            }
        }
        // Reached only when no attached device has a CCID interface.
        statusText.setText(R.string.reader_connect);
    }

    /** Opens the reader: bulk OUT/IN carry the CCID exchange, the interrupt IN the card's comings and goings. */
    public final void connect(UsbDevice reader, UsbInterface usbInterface) {
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        UsbEndpoint interrupt = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            // The interrupt endpoint is chosen by type and the rest by direction; when several
            // match, the last one wins.
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                interrupt = endpoint;
            } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                out = endpoint;
            } else {
                in = endpoint;
            }
        }
        device = reader;
        connection = usbManager.openDevice(reader);
        // Force claiming detaches any kernel driver bound to the interface.
        connection.claimInterface(usbInterface, true);
        cardReader = new CardReader(new UsbCardReader(connection, out, in));
        UsbRequest request = new UsbRequest();
        request.initialize(connection, interrupt);
        // One packet's worth of buffer, attached to the request so the loop can read the data of
        // each completed request.
        ByteBuffer buffer = ByteBuffer.allocate(interrupt.getMaxPacketSize());
        request.setClientData(buffer);
        // Ready rather than Runing lets the first insertion start a read.
        ReaderStatus.current = ReaderStatus.State.Ready;
        new Thread(new UsbRequestLoop(this, request, buffer, connection)).start();
        statusText.setText(R.string.reader_insert_card);
    }

    public final class ReaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A card is read once per insertion.
            if ("SMART_CARD_PUT_IN".equals(action) && ReaderStatus.current != ReaderStatus.State.Runing) {
                ReaderStatus.current = ReaderStatus.State.Runing;
                iconView.setVisibility(View.VISIBLE);
                statusText.setText(R.string.reader_card_inserted);
                // Card I/O and parsing block, so they run off the main thread.
                new Thread(new ReadCardTask()).start();
            }
            // A read in progress fails by itself and says so.
            if ("SMART_CARD_GET_OUT".equals(action)) {
                iconView.setVisibility(View.INVISIBLE);
            }
            // A denied request leaves the "connect" message in place.
            if (ACTION_USB_PERMISSION.equals(action) && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                openReader();
            }
            // A device attached while a reader is already open is ignored.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) && connection == null) {
                openReader();
            }
            // Only the detach of the open reader closes it; removing another USB device changes
            // nothing.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) && connection != null
                    && device.equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
                // UsbRequestLoop ends: its requestWait returns null once the connection is closed.
                connection.close();
                connection = null;
                ReaderStatus.current = ReaderStatus.State.Undefined;
                iconView.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.reader_connect);
            }
        }
    }

    /**
     * Reads the inserted card and stores it as BluetoothReadTask stores a download; then this
     * screen closes and the one below opens the card's to-do dialog. A card that can't be read
     * (or was pulled out) gives the error.
     */
    public final class ReadCardTask implements Runnable {
        @Override
        public void run() {
            // -1 stands for "not stored": a failed read, a parse error or a failed insert all
            // leave it and end in the error message.
            long rowId = -1;
            try {
                ParamValue image = new ParamValue();
                if (cardReader.readCard(image)) {
                    byte[] file = image.getBytesValue();
                    TachoCardParser.ParsedFile parsedFile = new TachoCardParser.ParsedFile();
                    new TachoCardParser().parseRecords(file, parsedFile);
                    CardIdentification card = (CardIdentification) parsedFile.data.identification.value;
                    ZonedDateTime started = ZonedDateTime.now(DateUtils.utcZone);
                    // The file name comes from the configured pattern, the UTC read time, the card
                    // number and the holder's names.
                    String fileName = AnimatorUtils.buildFileName(Synchronized.getFileNamePattern(), started, card.cardNumber, "", card.holderFirstNames, card.holderSurname);
                    rowId = CardData.Logger.insertFile(fileName, file, card.cardNumber, card.holderFirstNames, card.holderSurname,
                            card.birthDate, card.expiryDate, 0, DateUtils.formatDateTime(started), started);
                    // The read count is updated under the class lock so two updates can't lose a
                    // count.
                    synchronized (Synchronized.class) {
                        Synchronized.setReadCount(Synchronized.getReadCount() + 1);
                    }
                }
            } catch (Exception e) {
            }
            // Set on the worker thread whatever the outcome, so the next insertion can start a
            // read.
            ReaderStatus.current = ReaderStatus.State.Ready;
            final long stored = rowId;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (stored == -1) {
                        statusText.setText(R.string.error_reading);
                        return;
                    }
                    ToastUtil.showToast(ActivityReader.this, getString(R.string.file_ready));
                    // This screen closes before the broadcast; the screen below opens the card's
                    // to-do dialog from EXTRA_ROWID.
                    finish();
                    Intent whatToDoIntent = new Intent("BROADCAST_WHAT_TO_DO_READER");
                    whatToDoIntent.putExtra("EXTRA_ROWID", stored);
                    sendBroadcast(whatToDoIntent);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; closing the connection also ends the interrupt
        // loop.
        unregisterReceiver(receiver);
        if (connection != null) {
            connection.close();
        }
        super.onDestroy();
    }
}
