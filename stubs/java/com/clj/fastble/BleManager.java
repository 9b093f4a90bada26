/*
 * Stand-in for FastBle (com.clj.fastble), which no registry here serves: GATT links over the
 * system's BluetoothDevice.connectGatt, with notifications, writes and RSSI reads.
 */
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.data.BleDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BleManager {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager instance = new BleManager();
    private final Map<String, Link> links = new HashMap<>();
    private Application context;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
        links.clear();
    }

    public void connect(String mac, BleGattCallback callback) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Link link = new Link(new BleDevice(adapter.getRemoteDevice(mac), 0, null), callback);
        links.put(mac, link);
        link.gatt = link.device.getDevice().connectGatt(context, false, link);
    }

    public void notify(BleDevice device, UUID service, UUID characteristic, BleNotifyCallback callback) {
        Link link = links.get(device.getMac());
        BluetoothGattCharacteristic notifyCharacteristic = link.gatt.getService(service).getCharacteristic(characteristic);
        link.notifyCallback = callback;
        link.gatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(descriptor);
        }
    }

    public boolean write(BleDevice device, UUID service, UUID characteristic, byte[] data) {
        // A mac with no link throws a NullPointerException here, and the result is only whether
        // the system took the write; FastBle instead reports both the missing connection and the
        // write's outcome through a write callback.
        Link link = links.get(device.getMac());
        BluetoothGattCharacteristic writeCharacteristic = link.gatt.getService(service).getCharacteristic(characteristic);
        writeCharacteristic.setValue(data);
        return link.gatt.writeCharacteristic(writeCharacteristic);
    }

    public void readRssi(BleDevice device, BleRssiCallback callback) {
        Link link = links.get(device.getMac());
        link.rssiCallback = callback;
        link.gatt.readRemoteRssi();
    }

    public void disconnectAllDevice() {
        for (Link link : links.values().toArray(new Link[0])) {
            link.gatt.disconnect();
        }
    }

    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        BleNotifyCallback notifyCallback;
        BleRssiCallback rssiCallback;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
                return;
            }
            links.remove(device.getMac());
            gatt.close();
            callback.onDisConnected(device);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onConnectSuccess(device, gatt);
            } else {
                links.remove(device.getMac());
                gatt.close();
                callback.onConnectFail(device);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (notifyCallback != null) {
                notifyCallback.onCharacteristicChanged(characteristic.getValue());
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (rssiCallback != null) {
                rssiCallback.onRssiSuccess(rssi);
            }
        }
    }
}
