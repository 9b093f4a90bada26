/*
 * Stand-in for the beacons around the phone, over Robolectric's Bluetooth shadows: each beacon
 * advertises its scan record to the running LE scans once a second, and a GATT link to it offers
 * the command service, whose written frames it answers by notification.
 */
package beacon;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import bleservice.BleBaseService;

public class BeaconWorld {
    private static final long ADVERTISING_PERIOD = 1000;

    public final List<Beacon> beacons;
    /** Every frame written to any beacon, in order. */
    public final List<byte[]> written = new ArrayList<>();
    private final BluetoothManager manager;
    private final Set<BluetoothDevice> connected = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            advertise();
            handler.postDelayed(this, ADVERTISING_PERIOD);
        }
    };

    public BeaconWorld(Context context, Beacon... beacons) {
        this.beacons = new ArrayList<>(Arrays.asList(beacons));
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        handler.post(advertiser);
    }

    /** Two Beacons, an iBeacon and Eddystone beacons of the four frames. */
    public static BeaconWorld standard(Context context) {
        Beacon beacon = new Beacon("C1:00:00:00:00:01", "Beacon1", Beacon.TYPE_BEACON);
        Beacon other = new Beacon("C1:00:00:00:00:02", "Other", Beacon.TYPE_BEACON);
        other.major = 200;
        other.minor = 300;
        other.rssi = -85;
        Beacon ibeacon = new Beacon("C1:00:00:00:00:03", "iBeacon3", Beacon.TYPE_IBEACON);
        ibeacon.sensorType = Beacon.SENSOR_PRESSURE;
        ibeacon.sensorValue = 10000;
        return new BeaconWorld(context, beacon, other, ibeacon,
                Beacon.eddystone("E0:00:00:00:00:01", Beacon.FRAME_UID), Beacon.eddystone("E0:00:00:00:00:02", Beacon.FRAME_URL),
                Beacon.eddystone("E0:00:00:00:00:03", Beacon.FRAME_TLM), Beacon.eddystone("E0:00:00:00:00:04", Beacon.FRAME_EID));
    }

    public Beacon beacon(String mac) {
        for (Beacon beacon : beacons) {
            if (beacon.mac.equals(mac)) {
                return beacon;
            }
        }
        return null;
    }

    /** Sends every advertising beacon's record to the running scans. */
    public void advertise() {
        BluetoothAdapter adapter = manager.getAdapter();
        if (!adapter.isEnabled()) {
            return;
        }
        // Every running scan gets every advertising beacon once a second as
        // CALLBACK_TYPE_ALL_MATCHES, with no regard to the filters or settings it was started
        // with; Android's scanner applies the ScanFilters passed to startScan.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            for (Beacon beacon : beacons) {
                if (beacon.isAdvertising()) {
                    byte[] record = beacon.scanRecord();
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                            new ScanResult(device(beacon), ScanRecord.parseFromBytes(record), beacon.rssi, SystemClock.elapsedRealtimeNanos()));
                }
            }
        }
    }

    private BluetoothDevice device(final Beacon beacon) {
        final BluetoothDevice device = manager.getAdapter().getRemoteDevice(beacon.mac);
        shadowOf(device).setName(beacon.advertisedName());
        shadowOf(device).setGattConnectionInterceptor(gatt -> link(beacon, device, gatt));
        return device;
    }

    /** A new GATT link: the beacon's service is offered and the link comes up a moment later. */
    private void link(final Beacon beacon, final BluetoothDevice device, final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BleBaseService.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleBaseService.notifyCharacteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleBaseService.descriptorUuid,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleBaseService.writeCharacteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.setRssi(beacon.rssi);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connected.add(device);
                } else {
                    connected.remove(device);
                    beacon.authorised = false;
                }
                ShadowBluetoothManager.reset();
                for (BluetoothDevice each : connected) {
                    shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, each);
                }
                app.onConnectionStateChange(g, status, newState);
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
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                byte[] frame = characteristic.getValue().clone();
                written.add(frame);
                final byte[] reply = beacon.answer(frame);
                handler.post(() -> {
                    notify.setValue(reply);
                    app.onCharacteristicChanged(g, notify);
                });
            }
        });
        handler.post(() -> shadowGatt.notifyConnection(beacon.mac));
    }
}
