/*
 * Stand-in for FastBle (com.clj.fastble), which no registry here serves: a read signal strength.
 */
package com.clj.fastble.callback;

public abstract class BleRssiCallback {
    public abstract void onRssiSuccess(int rssi);
}
