/*
 * Stand-in for blelib (cn.zfs.blelib), which no registry here serves: the scan settings. The scan
 * period is honoured; the other settings are kept as given.
 */
package cn.zfs.blelib.core;

public class BleConfig {
    boolean acceptSysConnectedDevice;
    int scanPeriodMillis = 10000;
    boolean useBluetoothLeScanner = true;
    boolean hideNonBleDevice;

    public BleConfig setAcceptSysConnectedDevice(boolean accept) {
        acceptSysConnectedDevice = accept;
        return this;
    }

    public BleConfig setScanPeriodMillis(int millis) {
        scanPeriodMillis = millis;
        return this;
    }

    public BleConfig setUseBluetoothLeScanner(boolean use) {
        useBluetoothLeScanner = use;
        return this;
    }

    public BleConfig setHideNonBleDevice(boolean hide) {
        hideNonBleDevice = hide;
        return this;
    }
}
