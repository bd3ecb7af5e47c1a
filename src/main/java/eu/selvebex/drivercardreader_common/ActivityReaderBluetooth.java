/*
 * Connects to a Bluetooth LE card reader and starts reading it, showing progress and errors on one
 * screen. onCreate reads the reader address, registers two broadcast receivers and binds
 * BluetoothLeService; onServiceConnected then asks the service to open a GATT connection to that
 * address. A successful ACTION_GATT_CONNECTING broadcast starts a BluetoothReadTask thread, while
 * a failed one releases everything and shows an error. Server-time and account-info broadcasts
 * raise alerts about clock mismatch or activation elsewhere. onDestroy sends two commands to the
 * reader through the service before releaseResources stops and unbinds it and drops both
 * receivers.
 */
package eu.selvebex.drivercardreader_common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.ZonedDateTime;
import java.util.Arrays;

import unnamed.AlertHelper;
import unnamed.AnimatorUtils;
import unnamed.BluetoothDialogs;
import androidx.core.content.ContextCompat;
import unnamed.DateUtils;
import unnamed.DriverCardUtils;
import unnamed.ResourceStrings;
import unnamed.MenuDividerHelper;
import unnamed.BaseActivity;
import unnamed.PurchaseManager;
import unnamed.StringUtil;
import unnamed.VersionInfo;

public class ActivityReaderBluetooth extends BaseActivity {

    /**
     * Stays empty when the launching intent has no extras, in which case onServiceConnected logs
     * an unspecified address and issues no connect request.
     */
    public String deviceAddress = "";
    /**
     * Main-looper handler whose every message, whatever its content, opens the system Bluetooth
     * settings; it is passed to the connection error dialog.
     */
    public Handler handler = null;
    public InfoReceiver infoReceiver = null;
    public GattUpdateReceiver gattReceiver = null;
    /**
     * Set when binding completes, and cleared on service disconnect and in releaseResources;
     * onDestroy sends its commands only while this is non-null.
     */
    public BluetoothLeService service = null;
    public BluetoothServiceConnection serviceConnection = null;
	public ImageView iconView;
    public ProgressController indicator;

	public TextView statusText;

    /**
     * Becomes true on the first successful connecting broadcast; after a failure the connection
     * error dialog appears only while this is still false, so a failure following an earlier
     * success shows just the error text.
     */
    public boolean connecting = false;

    /**
     * Boxed flag set true on a successful connection and false as the first step of onDestroy; it
     * is public and is not read within this class.
     */
    public Boolean connected = false;

    private class BluetoothServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.i("CardBT:Activity", "onServiceConnected");
            // The binder is cast to BluetoothLeService.LocalBinder, so the bound service must
            // return that binder type.
            service = ((BluetoothLeService.LocalBinder) binder).owner;
            service.bluetoothAdapter = ((BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (service.bluetoothAdapter == null) {
                Log.e("CardBT:Service", "Unable to obtain a BluetoothAdapter.");
                Log.e("CardBT:Activity", "Unable to initialize Bluetooth");
                // finish() does not leave this method, so the connect block below still runs and
                // hits its own null-adapter check, logging instead of connecting.
                finish();
            }
            // Connect to the GATT server of the reader at the requested address
            BluetoothLeService bleService = service;
            String address = deviceAddress;
            BluetoothAdapter adapter = bleService.bluetoothAdapter;
            boolean connect = false;
            if (adapter == null) {
                Log.e("CardBT:Service", "Connect: BluetoothAdapter not initialized");
            } else if (address != null && !address.isEmpty()) {
                try {
                    // getRemoteDevice throws IllegalArgumentException for a malformed address,
                    // caught below; connectGatt with autoConnect false makes a direct attempt
                    // whose outcome arrives later through the service's gattCallback, so
                    // connect=true only means the request was issued.
                    bleService.bluetoothDevice = bleService.bluetoothAdapter.getRemoteDevice(address);
                    bleService.bluetoothGatt = bleService.bluetoothDevice.connectGatt(bleService, false, bleService.gattCallback);
                    connect = true;
                } catch (IllegalArgumentException e) {
                    Log.e("CardBT:Service", "Connect: Device not found with provided address(" + address + ")");
                }
            } else {
                Log.e("CardBT:Service", "Connect: Unspecified address");
            }
            Log.d("CardBT:Activity", "Connect request result=" + connect);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("CardBT:Activity", "onServiceDisconnected");
            service = null;
        }
    }

    private class GattUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("ACTION_GATT_CONNECTING")) {
                // Missing extras count as failure: result defaults to false and status to
                // GATT_FAILURE.
                boolean result = intent.getBooleanExtra("EXTRA_RESULT", false);
                int status = intent.getIntExtra("EXTRA_STATUS", BluetoothGatt.GATT_FAILURE);
                Log.e("CardBT:Activity", "gattUpdateReceiver (result=" + result + ", status=" + status + ")");
                if (result) {
                    connecting = true;
                    connected = true;
                    // Each successful broadcast starts a separate thread that is handed this
                    // activity.
                    Thread task = new Thread(new BluetoothReadTask(ActivityReaderBluetooth.this));
                    task.start();
                } else {
                    // showError also unregisters this receiver, so later connecting broadcasts are
                    // not received.
                    showError();
                    if (!connecting) {
                        BluetoothDialogs.showConnectionError(ActivityReaderBluetooth.this, handler);
                    }
                    connecting = false;
                }
            }
        }
    }

    /**
     * Releases resources first, then posts the UI change through runOnUiThread, so it can be
     * called from any thread.
     */
    void showError() {
        releaseResources();
        String errorText = getString(R.string.error_reading);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                iconView.setVisibility(View.INVISIBLE);
                statusText.setText(errorText);
            }
        });
    }

    private class InfoReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
	            if (action.equals("BROADCAST_SERVERTIME")) {
		            long serverTime = intent.getLongExtra("EXTRA_SERVERTIME", 0);
		            // Both values are epoch milliseconds, local time being taken in
		            // DateUtils.zone.
		            long local = DateUtils.toEpochMillis(ZonedDateTime.now(DateUtils.zone));
		            // difference in hours
		            long diff = Math.abs(serverTime - local) / 1000 / 60 / 60;

		            if (diff > 12) {
			            // The free version sets the shared DayStats.clockMismatch flag and shows
			            // its own message; any other version clears the flag and shows a plain
			            // alert, both quoting the two timestamps in brackets.
			            if (AppSettings.isFreeVersion()) {
				            DayStats.clockMismatch = true;
				            AlertHelper.showFreeVersionMessage(ActivityReaderBluetooth.this, AppSettings.getAppTitle(), StringUtil.join(getString(R.string.error_system_date), " [", Long.toString(serverTime), "-", Long.toString(local), "]"));
			            } else {
				            DayStats.clockMismatch = false;
				            AlertHelper.show(ActivityReaderBluetooth.this, AppSettings.getAppTitle(), StringUtil.join(getString(R.string.error_system_date), " [", Long.toString(serverTime), "-", Long.toString(local), "]"));
			            }
		            }
	            }

                if (action.equals("BROADCAST_ACCOUNTINFO")) {
                    // A missing extra reads as 0 and never alerts; the alert needs a value of five
                    // or more and applies only to the pro version.
                    int value = intent.getIntExtra("EXTRA_ACCOUNTINFO", 0);
                    if (value >= 5){
	                    if (AppSettings.isProVersion()) {
		                    AlertHelper.show(ActivityReaderBluetooth.this, AppSettings.getAppTitle(), getString(R.string.error_activated_from_other));
	                    }
                    }
                }
            }
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Copies the base context's configuration into the override but keeps the override's
        // uiMode, so only the UI mode is overridden while locale and the rest follow the wrapped
        // base context.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped with the preferred locale before the activity uses it.
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_bluetooth);
        ServerApi.logEvent(this, "ActivityReaderBluetooth", "onCreate");

        // The address is read only when the intent carries extras; on recreation the saved state
        // takes precedence over the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (savedInstanceState != null) {
                deviceAddress = savedInstanceState.getString("EXTRA_BTADDRESS");
            } else {
                deviceAddress = extras.getString("EXTRA_BTADDRESS");
            }
        }

        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                return true;
            }
        });

        infoReceiver = new InfoReceiver();
        connecting = false;
        gattReceiver = new GattUpdateReceiver();

        IntentFilter infoFilter = new IntentFilter();
	    infoFilter.addAction("BROADCAST_SERVERTIME");
	    infoFilter.addAction("BROADCAST_ACCOUNTINFO");
	    // Both receivers are registered as not exported, so only broadcasts from within the app
	    // reach them; releaseResources unregisters them.
	    ContextCompat.registerReceiver(this, infoReceiver, infoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

	    IntentFilter commFilter = new IntentFilter();
        commFilter.addAction("ACTION_GATT_CONNECTING");
	    ContextCompat.registerReceiver(this, gattReceiver, commFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        iconView = findViewById(R.id.icon_reading);
        statusText = findViewById(R.id.message_text);
        String messageText = getString(R.string.message_reading);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(messageText);
            }
        });

        serviceConnection = new BluetoothServiceConnection();
        Intent intent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the actual connection attempt waits until
        // onServiceConnected runs.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        indicator = new ProgressController(this, iconView, ProgressController.Mode.non);
        indicator.show();
        // Locking the orientation keeps a rotation from recreating the activity while a read is in
        // progress.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the address so that onCreate can restore it when the activity is recreated.
        outState.putString("EXTRA_BTADDRESS", deviceAddress);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_analysis, menu);
        MenuDividerHelper.enableGroupDividers(menu);
        menu.findItem(R.id.menu_get_pro).setVisible(AppSettings.isFreeVersion());
        menu.findItem(R.id.menu_get_pro).setTitle(ResourceStrings.getString(this, R.string.prefKeyUpdate));
        // The restore entry shows for either the pro or the free version; the upgrade entry only
        // for the free version.
        menu.findItem(R.id.menu_restore).setVisible(AppSettings.isProVersion() || AppSettings.isFreeVersion());
        menu.findItem(R.id.menu_restore).setTitle(ResourceStrings.getString(this, R.string.prefKeyPurchase));
        menu.findItem(R.id.menu_manual).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id is tested on its own and every branch falls through to
        // super.onOptionsItemSelected.
        int id = item.getItemId();
        if (id == R.id.menu_get_pro) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.reader_noad"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Google Play Not Found", Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.menu_restore) {
            PurchaseManager.restorePurchases(this, true);
        }

        if (id == R.id.menu_manual) {
            Intent manualIntent = new Intent(this, ActivityHtmlByUrl.class);
            manualIntent.putExtra("EXTRA_URL", "https://manual.example/" + getString(R.string.lang_for_manual));
            startActivity(manualIntent);
        }

        if (id == R.id.menu_report) {
            // sendEmail returns false when no e-mail app can take the message, and the user is
            // then told so.
            if (!AnimatorUtils.sendEmail(this, "support@reader.example", getString(R.string.report_error_message) + " (" + VersionInfo.getVersionName(this) + ")")) {
                AlertHelper.show(this, getString(R.string.menu_no_email_apps), getString(R.string.menu_no_email_apps_text));
            }
        }

        if (id == R.id.menu_request_feature) {
            // Same as the report entry, but an archive file from DriverCardUtils is attached.
            if (!AnimatorUtils.sendEmailWithAttachment(this, "support@reader.example", getString(R.string.request_feature_message) + " (" + VersionInfo.getVersionName(this) + ")", DriverCardUtils.createArchiveFile())) {
                AlertHelper.show(this, getString(R.string.menu_no_email_apps), getString(R.string.menu_no_email_apps_text));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
	    connected = false;
        // Sleeps for one second on the main thread after clearing connected and before talking to
        // the reader.
        SystemClock.sleep(1000);
        if (service != null) {
            // Ask the reader to leave transfer mode and end the communication
            byte[] cmd_transferExit = {-128, -18, -16, 1, 55, -106};
            // Each command goes through the service's sendCommand and the reply is formatted by
            // describeResponse only for the log; the transfer-exit command is sent before the
            // stop-communication one.
            Log.e("CardBT:Activity", "== " + BluetoothLeService.describeResponse(service.sendCommand(cmd_transferExit, 5, "Request Transfer Exit")));
            byte[] cmd_stopCom = {-128, -18, -16, 1, -126, -31};
            Log.e("CardBT:Activity", "== " + BluetoothLeService.describeResponse(service.sendCommand(cmd_stopCom, 3, "Stop Communication")));
        }
        // Must come after the commands, since it stops the service and clears the field they use.
        releaseResources();
        super.onDestroy();
    }

    /**
     * Called from both showError and onDestroy; each part is guarded by a null check and nulled
     * afterwards so a second call skips it, and any unregister exception, such as for a receiver
     * that is no longer registered, is swallowed.
     */
    void releaseResources() {
        if (indicator != null) {
            // The method reference captures the current indicator, so hide still runs on the UI
            // thread after the field is nulled.
            runOnUiThread(indicator::hide);
            indicator = null;
        }

        stopService(new Intent(this, BluetoothLeService.class));
        service = null;
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }

        try {
            if (infoReceiver != null) {
                unregisterReceiver(infoReceiver);
            }
            infoReceiver = null;
        } catch (Exception e) {
        }

        try {
            if (gattReceiver != null) {
                unregisterReceiver(gattReceiver);
            }
            gattReceiver = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
    }

	/**
	 * Adds all bytes but the last with byte wrap-around and compares the sum with the last byte:
	 * {1, 2, 3} gives 1+2=3 and passes, {1, 2, 4} fails. An empty array returns false; a single
	 * byte is compared with a zero sum.
	 */
	public static boolean verifyChecksum(byte[] readData) {
        if (readData.length > 0) {
            byte checksum = 0;
            byte[] validationData = Arrays.copyOfRange(readData, 0, readData.length - 1);
            for (byte chr : validationData) {
                checksum += chr;
            }
            checksum %= 256;
            if (checksum == readData[validationData.length]) {
                return true;
            }
        }
        return false;
    }
}
