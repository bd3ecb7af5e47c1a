/*
 * Builds the Bluetooth reader dialogs. chooseDevice lists bonded devices and starts
 * ActivityReaderBluetooth with the chosen address in "EXTRA_BTADDRESS". showConnectionError,
 * through show, posts message 0 to the caller's handler when settings is tapped, leaving it to the
 * handler to act. On Android 12 and later, chooseDevice first needs BLUETOOTH_CONNECT; without it,
 * it requests the permission with request code 0 and shows nothing.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.ActivityReaderBluetooth;
import eu.selvebex.drivercardreader_common.R;

/**
 * The Bluetooth reader's dialogs: the choice of a paired reader, which opens ActivityReaderBluetooth
 * for it, and the alerts when the reader can't be reached or stops answering. Their settings button
 * sends a message to the screen's handler, which opens the system Bluetooth settings.
 */
public final class BluetoothDialogs {

    /** The main screen's Bluetooth reader button: a list of the paired devices. */
    public static void chooseDevice(final Activity activity) {
        // From Android 12 on, the paired devices need the connect permission; the user asks again
        // once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // The permission result goes to the activity's onRequestPermissionsResult. Nothing
            // here reopens the list.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 0);
            return;
        }
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The bonded set is copied into a list, so the index the dialog reports maps to the same
        // device as names[i].
        final ArrayList<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            // Each item is a two-line label: the name, then the address, which is also what gets
            // passed on.
            names[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
        }
        // With no paired devices, the dialog shows only the title and the settings button.
        new AlertDialog.Builder(activity, R.style.MaterialAlertDialog)
                .setTitle(R.string.bt_choose_reader)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, ActivityReaderBluetooth.class);
                        // The address string is the only device data handed to the reader screen.
                        intent.putExtra("EXTRA_BTADDRESS", devices.get(which).getAddress());
                        activity.startActivity(intent);
                    }
                })
                // A reader that is not paired yet is paired there
                .setPositiveButton(R.string.bt_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the alerts in show(), this button opens the settings directly
                        // instead of going through a handler.
                        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                })
                .show();
    }

    /** The reader could not be connected. */
    public static void showConnectionError(Activity activity, Handler handler) {
        show(activity, handler, R.string.bt_error_connect);
    }

    /**
     * Package-private so other Bluetooth alerts in the package can reuse it. what 0 is the only
     * message sent, and cancel just closes the dialog.
     */
    static void show(Activity activity, final Handler handler, int message) {
        new AlertDialog.Builder(activity, R.style.MaterialAlertDialog)
                .setMessage(message)
                .setPositiveButton(R.string.bt_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
