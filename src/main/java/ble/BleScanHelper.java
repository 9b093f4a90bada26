/*
 * Static helpers that reach the running service through BleBaseService.instance and check the
 * adapter through the application context. Every call that touches the service first asks
 * isBleUnavailable, except getConnectedDevices, so its callers must check first. Commands are
 * built here into one frame and handed to writeData with the target address, while getDeviceName
 * parses a raw advertising record and needs no service.
 */
package ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.BaseApplication;
import bleservice.BleBaseService;
import util.BleUtil;
import util.MainHandler;

/**
 * The screens' way to the BLE service: scanning, the connected devices and the command frames
 * (3 header bytes, a length byte, then the data).
 */
public class BleScanHelper {

    /**
     * The adapter is looked up on each call and never cached.
     */
    private static BluetoothAdapter getAdapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Off: the system is asked to switch it on, and the answer comes with request code 1.
     */
    public static boolean checkBluetoothEnabled(Activity activity) {
        if (getAdapter(activity).isEnabled()) {
            return true;
        }
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        return false;
    }

    /**
     * True while the service is not running or Bluetooth is off.
     */
    public static boolean isBleUnavailable() {
        return BleBaseService.instance == null || !getAdapter(BaseApplication.getInstance()).isEnabled();
    }

    /**
     * With Bluetooth off, a scan that was running has ended with it, and so has its pending
     * five-minute auto-stop (what 352392449), which would reach the gone scanner.
     */
    public static void refreshState() {
        if (BleBaseService.instance != null && !getAdapter(BaseApplication.getInstance()).isEnabled()) {
            BleBaseService.instance.isScanning = false;
            MainHandler.getHandler().removeMessages(352392449);
        }
    }

    public static void stopScan() {
        if (!isBleUnavailable()) {
            BleBaseService.instance.setScanning(false);
        }
    }

    /**
     * Stops the scan and drops every link.
     */
    public static void release() {
        if (isBleUnavailable()) {
            return;
        }
        stopScan();
        // Each entry is cast to BluetoothDevice, so the service's list must hold only those; each
        // is disconnected by its address.
        for (Object device : getConnectedDevices()) {
            BleBaseService.instance.disconnect(((BluetoothDevice) device).getAddress());
        }
    }

    /**
     * Reads the service directly, so with no running service this throws; check isBleUnavailable
     * first.
     */
    public static List getConnectedDevices() {
        return BleBaseService.instance.getConnectedDevices();
    }

    /**
     * The local name from the scan record's AD structures, or "" when it has none.
     */
    public static String getDeviceName(byte[] scanRecord) {
        // The record is a run of AD structures, each a length byte followed by that many bytes,
        // the first of which is the type.
        int i = 0;
        while (i < scanRecord.length) {
            int length = BleUtil.toUnsigned(scanRecord[i]);
            // A zero length byte is padding and is skipped one byte at a time.
            if (length == 0) {
                i++;
                continue;
            }
            // A structure spans i to i+length, so one that runs past the record ends the parse
            // with no name.
            if (i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1];
            // 0x08 is the shortened and 0x09 the complete local name type, and the name is the
            // length-1 bytes after the type byte. Example: for {02 01 06 04 09 41 42 43}, the
            // first structure (type 01) moves i to 3, and the second has type 09 and yields "ABC".
            if (type == 0x08 || type == 0x09) {
                return new String(scanRecord, i + 2, length - 1, StandardCharsets.UTF_8);
            }
            i += length + 1;
        }
        return "";
    }

    public static void sendCommand(String header, byte[] data, String mac) {
        if (isBleUnavailable()) {
            return;
        }
        byte[] head = BleUtil.hexToBytes(header);
        // Frame is the header bytes, one length byte, then the data: header "A1B2C3" with data
        // {05} gives A1 B2 C3 01 05.
        byte[] frame = new byte[head.length + 1 + data.length];
        System.arraycopy(head, 0, frame, 0, head.length);
        // The length is stored in one byte, so data over 255 bytes wraps (256 gives 00).
        frame[head.length] = BleUtil.toByte(data.length);
        System.arraycopy(data, 0, frame, head.length + 1, data.length);
        BleBaseService.instance.writeData(frame, mac);
    }

    public static void sendStringCommand(String header, String text, String mac) {
        // The text goes out as its UTF-8 bytes.
        sendCommand(header, text.getBytes(StandardCharsets.UTF_8), mac);
    }

    public static void read(String header, String mac) {
        // An empty body, so the frame is the header followed by a length byte of 0.
        sendCommand(header, new byte[0], mac);
    }
}
