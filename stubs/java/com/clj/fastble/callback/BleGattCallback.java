/*
 * Stand-in for FastBle (com.clj.fastble), which no registry here serves: how a link fares.
 */
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;

public abstract class BleGattCallback {
    public abstract void onConnectSuccess(BleDevice device, BluetoothGatt gatt);

    public abstract void onConnectFail(BleDevice device);

    public abstract void onDisConnected(BleDevice device);
}
