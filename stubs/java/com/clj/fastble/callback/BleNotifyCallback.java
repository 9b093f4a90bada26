/*
 * Stand-in for FastBle (com.clj.fastble), which no registry here serves: notifications of a
 * characteristic.
 */
package com.clj.fastble.callback;

public abstract class BleNotifyCallback {
    public abstract void onCharacteristicChanged(byte[] data);
}
