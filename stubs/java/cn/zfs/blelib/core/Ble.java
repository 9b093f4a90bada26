/*
 * Stand-in for blelib (cn.zfs.blelib), which no registry here serves: LE scans over the
 * system's BluetoothLeScanner, each lasting the configured period, reported to the listeners.
 */
package cn.zfs.blelib.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.zfs.blelib.callback.ScanListener;

@SuppressLint("MissingPermission")
public class Ble {
    private static final Ble instance = new Ble();
    private final BleConfig bleConfig = new BleConfig();
    private final List<ScanListener> scanListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Device device = new Device();
            device.addr = result.getDevice().getAddress();
            device.name = result.getDevice().getName();
            if (device.name == null && result.getScanRecord() != null) {
                device.name = result.getScanRecord().getDeviceName();
            }
            device.rssi = result.getRssi();
            device.scanRecord = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
            for (ScanListener listener : new ArrayList<>(scanListeners)) {
                listener.onScanResult(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            for (ScanListener listener : new ArrayList<>(scanListeners)) {
                listener.onScanError(errorCode, "scan failed");
            }
        }
    };

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public static Ble getInstance() {
        return instance;
    }

    /** Starts afresh for the application: no scan running, no listeners. */
    public void initialize(Application application) {
        scanning = false;
        scanListeners.clear();
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isInitialized() {
        return adapter != null;
    }

    public BleConfig getBleConfig() {
        return bleConfig;
    }

    public boolean isBluetoothAdapterEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void addScanListener(ScanListener listener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    public void startScan() {
        if (scanning || !isBluetoothAdapterEnabled()) {
            return;
        }
        scanning = true;
        for (ScanListener listener : new ArrayList<>(scanListeners)) {
            listener.onScanStart();
        }
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        handler.postDelayed(stopRunnable, bleConfig.scanPeriodMillis);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(stopRunnable);
        if (isBluetoothAdapterEnabled()) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        for (ScanListener listener : new ArrayList<>(scanListeners)) {
            listener.onScanStop();
        }
    }
}
