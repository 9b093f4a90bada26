/*
 * Keeps one process-wide instance that connects to a beacon by MAC through FastBle's BleManager
 * and remembers the connected device. On success it subscribes to the notify characteristic. From
 * then on every write and RSSI read targets that device, and while no device is held they return
 * silently. Outgoing commands are hex text, a header plus data padded or cut by fit, which is
 * turned into bytes and written to the write characteristic.
 */
package com.jx.bledemo.utils;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.data.BleDevice;
import com.jx.bledemo.EveMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

import bleservice.BleBaseService;
import util.BleLog;
import util.BleUtil;

/**
 * The older screens' link to one beacon. It posts EveMessage 1 when connected and listening, 2
 * when the link drops and 4 with the status of a password reply.
 */
public class BleManagerUtils {
    private static BleManagerUtils instance;
    /**
     * Set on connect success and cleared on disconnect; a failed connect leaves it as it was.
     */
    private BleDevice device;

    /**
     * Synchronized, so two threads never create two instances.
     */
    public static synchronized BleManagerUtils getInstance() {
        if (instance == null) {
            instance = new BleManagerUtils();
        }
        return instance;
    }

    public void connectMAC(String mac) {
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt) {
                device = bleDevice;
                BleManager.getInstance().notify(bleDevice, BleBaseService.serviceUuid, BleBaseService.notifyCharacteristicUuid, new BleNotifyCallback() {
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        BleLog.logE("notify:%s", BleUtil.bytesToHex(data));
                        // Every notification is logged, but only a 4-byte one whose first three
                        // bytes are F3 00 F3 counts as a password reply.
                        if (data.length == 4 && BleUtil.bytesToHex(Arrays.copyOf(data, 3)).equals("F300F3")) {
                            // The fourth byte is cast as signed, so the status runs from -128 to
                            // 127; a byte 0x00 gives 0.
                            EventBus.getDefault().post(new EveMessage(4, (int) data[3]));
                        }
                    }
                });
                // Posted right after the subscription is requested, not after it is confirmed.
                EventBus.getDefault().post(new EveMessage(1, bleDevice.getMac()));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice) {
                EventBus.getDefault().post(new EveMessage(2, bleDevice.getMac()));
            }

            @Override
            public void onDisConnected(BleDevice bleDevice) {
                device = null;
                EventBus.getDefault().post(new EveMessage(2, bleDevice.getMac()));
            }
        });
    }

    /**
     * header holds the command and its length byte; data is hex, filled with 0 on the right or
     * cut to length digits.
     */
    public void sendData(String header, String data, int length) {
        write(header + fit(data, length, false));
    }

    /**
     * As sendData, but a number: filled with 0 on the left.
     */
    public void sendNumber(String header, String data, int length) {
        write(header + fit(data, length, true));
    }

    public void sendData(String header) {
        write(header);
    }

    public void getRssi() {
        if (device == null) {
            return;
        }
        BleManager.getInstance().readRssi(device, new BleRssiCallback() {
            @Override
            public void onRssiSuccess(int rssi) {
                BleLog.toast("RSSI:" + rssi);
            }
        });
    }

    /**
     * fit("AB", 6, false) gives "AB0000", fit("12", 4, true) gives "0012", and fit("ABCDEF", 4,
     * either) keeps the first four digits, "ABCD".
     */
    private static String fit(String data, int length, boolean leftPad) {
        StringBuilder builder = new StringBuilder(data);
        while (builder.length() < length) {
            if (leftPad) {
                builder.insert(0, '0');
            } else {
                builder.append('0');
            }
        }
        return builder.substring(0, length);
    }

    /**
     * hexToBytes reads an odd digit count as if a 0 led, so the header and data together should
     * have an even count.
     */
    private void write(String hex) {
        if (device == null) {
            return;
        }
        BleManager.getInstance().write(device, BleBaseService.serviceUuid, BleBaseService.writeCharacteristicUuid, BleUtil.hexToBytes(hex));
    }
}
