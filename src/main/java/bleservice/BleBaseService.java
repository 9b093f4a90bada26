/*
 * Abstract base for the BLE service: subclasses supply the binder, the connection list, connect,
 * disconnect, writes and the scan switch. This class adds the foreground notification and the set
 * of addresses seen in the current scan. The static instance field is how BleScanHelper finds the
 * running service, and while it is null the helpers treat BLE as unavailable. The UUIDs are shared
 * with BleManagerUtils, which uses the service, notify and write ones.
 */
package bleservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.jx.bledemo.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The BLE service the screens talk to: scanning, the GATT link to one beacon and its command
 * characteristics. It runs in the foreground while the app uses Bluetooth.
 */
public abstract class BleBaseService extends Service {
    private static final String CHANNEL_ID = "ble_service";
    private static final int NOTIFICATION_ID = 18;

    /**
     * Public and static, read by BleScanHelper without locking; this class never assigns it.
     */
    public static BleBaseService instance;

    /**
     * BleScanHelper.refreshState clears this when Bluetooth turns off.
     */
    public boolean isScanning;
    /**
     * Addresses found so far in the current scan; the set drops duplicates.
     */
    public final Set<String> scannedAddresses = new HashSet<>();

    public static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID notifyCharacteristicUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID writeCharacteristicUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /** The client characteristic configuration descriptor. */
    public static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public abstract IBinder getBinder();

    /**
     * A raw list; BleScanHelper casts each entry to BluetoothDevice.
     */
    public abstract List getConnectedDevices();

    public abstract boolean connect(String address);

    public abstract void disconnect(String address);

    public abstract void writeData(byte[] data, String address);

    /**
     * BleScanHelper calls this with false to stop a scan.
     */
    public abstract void setScanning(boolean scanning);

    /**
     * A new scan forgets the addresses the last one found.
     */
    public void startScan() {
        scannedAddresses.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the subclass's binder.
        return getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        // From Android O a notification needs a channel; creating a channel that already exists
        // changes nothing, so this can run on every onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Low importance keeps the notification silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(getString(R.string.app_name));
        // Keeps the service in the foreground for as long as it runs.
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
