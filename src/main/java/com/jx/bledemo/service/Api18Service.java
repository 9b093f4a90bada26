/*
 * Runs an Android service that scans for BLE devices, connects over GATT to a device and exchanges
 * bytes with it. Each outcome is reported as a numbered MdlEventBus event through EventBusHelper.
 * Scan results go from scanCallback to handleScanResult. A connection goes from connect to
 * onConnectionStateChange, then to discovery on a new thread, onServicesDiscovered, and
 * setupNotifications on the main handler, which stores the write characteristic. Writes pass
 * through a synchronized FIFO: each notification or recognised write reply releases the next
 * queued request. The single gatt field, writeCharacteristic and the queue are shared by all these
 * paths and cleared on any drop.
 */
package com.jx.bledemo.service;

import android.annotation.SuppressLint;
import android.app.Service;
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
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import util.BleLog;
import util.BleUtil;
import util.MainHandler;

import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.entity.VONotify;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import bus.EventBusHelper;
import bleservice.BleBaseService;
import ble.BleScanHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 蓝牙服务
 */
@SuppressLint("MissingPermission")
public class Api18Service extends BleBaseService {
    /**
     * Byte arrays waiting to be written, oldest first. Only the synchronized methods writeData,
     * processNextRequest and resetQueue touch it, and resetQueue empties it on every drop.
     */
    private final Queue<byte[]> pendingRequests = new LinkedList<>();
    /**
     * True while a write has been sent and the queue waits for a notification or a recognised
     * reply before sending the next; writeData starts processNextRequest only when this is false.
     */
    private boolean queueProcessing = false;
    /**
     * Receives LE scan callbacks for the scan that setScanning starts: single results go on to
     * handleScanResult, while batch results are only logged.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            dispatchScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }

        /**
         * 批量导入扫描结果
         * @param results 扫描结果
         */
        @Override
        public void onBatchScanResults(List results) {
            BleLog.info("外围设备->onBatchScanResults:", results.toString());
        }

        /**
         * 失败报错
         * @param errorCode 失败码
         */
        @Override
        public void onScanFailed(int errorCode) {
            BleLog.info("外围设备->onScanFailed:", errorCode);
            // No scan runs, so the flag and the pending auto-stop go, and a later start can scan.
            setScanning(false);
        }
    };
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * The one GATT connection held. connectGatt in connect sets it, and so does
     * setupNotifications; connect reuses it while it is non-null, and a drop clears it to null.
     */
    private BluetoothGatt gatt;
    private final IBinder binder = new LocalBinder();
    /**
     * Set only once setupNotifications finds the write characteristic, and cleared on a drop;
     * writeData drops data while it is null.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            BleLog.info("回调onReadRemoteRssi()->Device:%s;rssi:%s;status:%d", gatt.getDevice(), rssi, status);
            // Posts 233 with a device object that holds only the MAC and RSSI; the name and scan
            // record stay null, and status keeps its default.
            EventBusHelper.post(
                    new MdlEventBus(233, new MdlScanNewDevice(gatt.getDevice().getAddress(), rssi))
            );
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            BleLog.info("回调onMtuChanged()->Device:%s;mtu:%s;status:%d", gatt.getDevice(), mtu, status);
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleLog.info("回调onConnectionStateChange->status:%s;newState:%s", status, newState);
            // Any state change removes the pending connect timeout message (what 202753) that
            // connect() sent, whether the link came up or dropped.
            MainHandler.getHandler().removeMessages(202753);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BleUtil.sleep(200);
                dispatchDiscoverServices(gatt);
                return;
            }
            // Every state other than connected counts as a drop. The queue is emptied, the cache
            // refreshed, then the GATT closed and cleared with its write characteristic, so the
            // next connect() opens a new one and writes wait for its setup.
            BleLog.info("连接断开...");
            EventBusHelper.post(
                    new MdlEventBus(226, gatt.getDevice())
            );
            resetQueue();
            dispatchRefreshGattCache(gatt);
            gatt.close();
            setGatt(null);
            writeCharacteristic = null;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleLog.info("回调onServicesDiscovered()->status:%s", status);
            // A failed discovery leaves the link up with no write characteristic, so writeData
            // keeps refusing data until a drop and a reconnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService gattService : gatt.getServices()) {
                    BleLog.info("----------------开始---------------------");
                    BleLog.info("service的uuid:%s", gattService.getUuid());
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        BleLog.info("特征的uuid:%s", characteristic.getUuid());
                    }
                    BleLog.info("----------------结束---------------------");
                }
                handleServicesDiscovered(gatt);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            BleLog.info("回调onDescriptorRead()->uuid:%s;status:%s", descriptor.getUuid().toString(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleLog.info("回调onCharacteristicRead()->uuid:%s;value:%s", characteristic.getUuid().toString(), BleUtil.bytesToHex(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleLog.info("回调onCharacteristicWrite()->mac:%s;特征:%s;status:%d;value:%s", gatt.getDevice().getAddress(), characteristic.getUuid().toString(), status, BleUtil.bytesToHex(characteristic.getValue()));
            // Only successful writes can release the next queued request, and only when
            // handleCommandReply recognises the first three bytes of the written value.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                dispatchCharacteristicWritten(gatt, characteristic.getValue());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor write results, including the notification enable sent by
            // setupNotifications, are not checked here.
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleLog.info("回调通知onCharacteristicChanged()->mac:%s;特征:%s;value:%s", gatt.getDevice().getAddress(), characteristic.getUuid().toString(), BleUtil.bytesToHex(characteristic.getValue()));
            dispatchCharacteristicChanged(gatt, characteristic.getValue());
        }
    };

    private void dispatchCharacteristicChanged(final BluetoothGatt gatt, final byte[] value) {
        handleCharacteristicChanged(gatt, value);
    }

    private void dispatchCharacteristicWritten(final BluetoothGatt gatt, final byte[] value) {
        handleCommandReply(gatt, value);
    }

    private void dispatchDiscoverServices(final BluetoothGatt gatt) {
        discoverServices(gatt);
    }

    private void dispatchRefreshGattCache(final BluetoothGatt gatt) {
        refreshGattCache(gatt);
    }

    private void dispatchScanResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        handleScanResult(device, rssi, scanRecord);
    }

    /**
     * Calls BluetoothGatt's non-public refresh method through reflection to clear the cached
     * service list. Any exception, such as the method being absent, is printed and swallowed, so
     * the cleanup in onConnectionStateChange still goes on.
     */
    private void refreshGattCache(BluetoothGatt gatt) {
        try {
            Method method = gatt.getClass().getDeclaredMethod("refresh");
            method.invoke(gatt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls discoverServices from a new thread rather than the callback thread; the result arrives
     * later in onServicesDiscovered.
     */
    private void discoverServices(final BluetoothGatt gatt) {
        new Thread() {
            @Override
            public void run() {
                gatt.discoverServices();
            }
        }.start();
    }

    private void dispatchStopScan() {
        stopScanner();
    }

    /**
     * Removes the 5-minute auto-stop message and stops the LE scanner but leaves isScanning
     * unchanged; setScanning(false) and the auto-stop Runnable each set the flag themselves before
     * calling here.
     */
    private void stopScanner() {
        MainHandler.getHandler().removeMessages(352392449);
        BleLog.info("---------------stopScan1....");
        bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
    }

    /**
     * Converts the first three bytes of a written value to hex and, for the listed heads, sends
     * the next queued request; any other value leaves the queue waiting for a notification.
     * Arrays.copyOf zero-pads values shorter than three bytes, so a 2-byte value gets 00 as its
     * third byte and cannot match, since every head ends in F3.
     */
    private void handleCommandReply(BluetoothGatt gatt, byte[] reply) {
        String head = BleUtil.bytesToHex(Arrays.copyOf(reply, 3));
        switch (head) {
            case "F310F3":
            case "F311F3":
            case "F312F3":
            case "F313F3":
            case "F314F3":
            case "F316F3":
                processNextRequest(gatt.getDevice().getAddress());
                return;
            default:
        }
    }

    /**
     * Disconnects and closes without clearing the gatt field or writeCharacteristic; onDestroy is
     * its only caller.
     */
    private synchronized void disconnectGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void setGatt(final BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    private void handleServicesDiscovered(final BluetoothGatt gatt) {
        postNotificationSetup(gatt);
    }

    /**
     * setupNotifications runs on the main handler. 225 is posted after it returns whether or not
     * it found the service and the write characteristic, so 225 alone does not mean writeData will
     * accept data.
     */
    private void postNotificationSetup(final BluetoothGatt gatt) {
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                setupNotifications(gatt);
                EventBusHelper.post(
                        new MdlEventBus(225, gatt.getDevice())
                );
            }
        });
    }

    private void handleCharacteristicChanged(BluetoothGatt gatt, byte[] value) {
        handleNotification(gatt, value);
    }

    /**
     * The next queued request is written before 236 is posted, so each notification both releases
     * the queue and reports its value with the sender's MAC; with an empty queue it also posts
     * 250.
     */
    private void handleNotification(BluetoothGatt gatt, byte[] value) {
        processNextRequest(gatt.getDevice().getAddress());
        EventBusHelper.post(
                new MdlEventBus(236, new VONotify(gatt.getDevice().getAddress(), value))
        );
    }

    private void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // 扫描记录不足57字节的忽略
        if (scanRecord.length < 57) {
            return;
        }

        // 记录扫描到的设备地址
        scannedAddresses.add(device.getAddress());

        // 获取广播名称，为空时从扫描记录中解析
        String dName = device.getName() == null ? "" : device.getName();
        BleLog.info("广播的搜索结果--dName:%s dMac:%s raw:%s", dName, device.getAddress(), BleUtil.bytesToHex(scanRecord));

        if (TextUtils.isEmpty(dName)) {
            dName = BleScanHelper.getDeviceName(scanRecord);
        }
        
        // Every record of 57 or more bytes posts 224, so a device that advertises repeatedly posts
        // many times; MdlScanNewDevice equality by MAC lets receivers merge these into one device.
        EventBusHelper.post(
                new MdlEventBus(224, new MdlScanNewDevice(device.getAddress(), dName, rssi, scanRecord))
        );
    }

    /**
     * Sends the head of the queue with the no-response write type. Example: writeData(A) then
     * writeData(B) on an idle queue writes A at once and leaves B queued with queueProcessing
     * true. The next notification or recognised reply writes B. The one after that finds the queue
     * empty, clears the flag and posts 250.
     */
    private synchronized void processNextRequest(String mac) {
        queueProcessing = true;
        if (pendingRequests.isEmpty()) {
            BleLog.info("processNextRequest 2 返回，队列为空");
            queueProcessing = false;
            EventBusHelper.post(new MdlEventBus(250));
            return;
        }
        // The request is taken off the queue before writing, so a refused write (posting 252) does
        // not keep it; no reply comes for it, so the queue is free for the next write. A write
        // that is accepted posts 251.
        byte[] data = pendingRequests.remove();
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        writeCharacteristic.setValue(data);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            BleLog.logE("请求[%s]处理失败了", BleUtil.bytesToHex(data));
            queueProcessing = false;
            EventBusHelper.post(new MdlEventBus(252, mac));
            return;
        }
        EventBusHelper.post(new MdlEventBus(251, mac));
    }

    @Override
    public IBinder getBinder() {
        return binder;
    }

    /**
     * Drops all queued writes so the next writeData sends at once; onConnectionStateChange calls
     * it on every drop before closing the GATT.
     */
    public synchronized void resetQueue() {
        BleLog.info("重置队列");
        pendingRequests.clear();
        queueProcessing = false;
    }

    @Override
    public List getConnectedDevices() {
        // The list is copied into an ArrayList so entries can be removed, and devices whose name
        // is null or empty are dropped: for example, [named A, unnamed B] gives [A].
        List<BluetoothDevice> connectedDevices = new ArrayList<>(bluetoothManager.getConnectedDevices(BluetoothGatt.GATT));
        if (connectedDevices.size() > 0) {
            Iterator<BluetoothDevice> it = connectedDevices.iterator();
            while (it.hasNext()) {
                BluetoothDevice device = it.next();
                if (TextUtils.isEmpty(device.getName())) {
                    it.remove();
                }
            }
        }
        return connectedDevices;
    }

    @Override
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || TextUtils.isEmpty(address)) {
            return false;
        }

        // Any running scan is stopped through BleScanHelper before connecting.
        BleScanHelper.stopScan();

        // While a GATT is held, getRemoteDevice returns that GATT's device whatever address is
        // given, so the branch below reconnects that same device.
        final BluetoothDevice device = getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        if (gatt != null) {
            BleLog.info("连接1-------------------");
            gatt.connect();
        } else {
            BleLog.info("连接2-------------------");
            // With autoConnect false this is a direct connection attempt; the outcome arrives in
            // onConnectionStateChange.
            gatt = device.connectGatt(this, false, gattCallback);
        }

        // Timeout message: its Runnable posts 229 with the device. It is sent with a 20000 ms
        // delay, and the first onConnectionStateChange removes it.
        Message msg = MainHandler.getHandler().obtainMessage();
        msg.what = 202753;
        msg.obj = new Runnable() {
            @Override
            public void run() {
                EventBusHelper.post(new MdlEventBus(229, device));
            }
        };
        MainHandler.getHandler().sendMessageDelayed(msg, 20000L);
        // true only means an attempt was started, not that the link is up.
        return true;
    }

    @Override
    public void disconnect(String address) {
        BleLog.info("执行断开..");
        final BluetoothDevice device = getRemoteDevice(address);
        // When connected, only gatt.disconnect is called here; 226, the queue reset and the close
        // follow later in onConnectionStateChange. Otherwise 226 is posted at once, and any GATT
        // held stays open.
        if (gatt != null) {
            if (isDeviceConnected(address)) {
                gatt.disconnect();
            } else {
                EventBusHelper.post(
                        new MdlEventBus(226, device)
                );
            }
        } else {
            EventBusHelper.post(
                    new MdlEventBus(226, device)
            );
        }
    }

    @Override
    public synchronized void writeData(byte[] data, String address) {
        // Before setupNotifications has found the write characteristic there is nothing to write to.
        if (gatt == null || writeCharacteristic == null) {
            BleLog.info("没连接到设备");
            return;
        }
        // Data is always queued first: when idle it is sent at once, otherwise it waits behind
        // earlier writes.
        pendingRequests.add(data);
        if (!queueProcessing) {
            processNextRequest(address);
        }
        BleLog.info("isQueueProcessing:%s", queueProcessing);
    }

    public class LocalBinder extends Binder {

    }

    public BluetoothDevice getRemoteDevice(String address) {
        if (gatt != null) {
            return gatt.getDevice();
        }
        return bluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Asks BluetoothManager for the GATT state of the device from getRemoteDevice, so while a GATT
     * is held it checks that device rather than the given address.
     */
    public boolean isDeviceConnected(String address) {
        BluetoothDevice device = getRemoteDevice(address);
        boolean connected = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
        if (connected) {
            BleLog.info("getProfileState检测->设备已连接上！->:%s", address);
        } else {
            BleLog.info("getProfileState检测->设备未连接！->:%s", address);
        }
        return connected;
    }

    @Override
    public synchronized void setScanning(boolean scanning) {
        BleLog.info("-------------------传入flag:%s  isScanning:%s", scanning, isScanning);
        // A call that does not change the flag does nothing, so a second start while scanning adds
        // no further scan or auto-stop message.
        if (scanning != isScanning) {
            isScanning = scanning;
            BleLog.info("-------------------赋值isScanning:%s", scanning);
            if (scanning) {
                // Auto-stop after 300000 ms (5 minutes). It clears the flag, stops the scanner and
                // posts 228. stopScanner removes this message on a manual stop.
                Message msg = MainHandler.getHandler().obtainMessage();
                msg.what = 352392449;
                msg.obj = new Runnable() {
                    @Override
                    public void run() {
                        isScanning = false;
                        dispatchStopScan();
                        EventBusHelper.post(new MdlEventBus(228));
                    }
                };
                MainHandler.getHandler().sendMessageDelayed(msg, 300000L);
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                // No filter list is passed, so every advertisement is reported, and the 57-byte
                // check in handleScanResult is the only filter applied.
                bluetoothAdapter.getBluetoothLeScanner().startScan(null, builder.build(), scanCallback);
                BleLog.info("扫描设备...");
            } else {
                stopScanner();
                BleLog.info("停止扫描...");
            }
        }
    }

    /**
     * Called from onCreate. setScanning, getConnectedDevices and isDeviceConnected use these
     * fields without null checks, while connect returns false if the adapter is null.
     */
    protected void initAdapter() {
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is the static handle that onTaskRemoved uses; it is set here and cleared first
        // thing in onDestroy.
        instance = this;
        initAdapter();
        BleLog.info("service onCreate....");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        BleLog.logE("调用了服务的onTaskRemoved---------------------------------");

        // disconnect client
        List<BluetoothDevice> clients = Api18Service.instance.getConnectedDevices();
        if (!clients.isEmpty()) {
            for (BluetoothDevice client : clients) {
                BleLog.info("退出了，就断开:%s", client.getAddress());
                Api18Service.instance.disconnect(client.getAddress());
            }
        }

        // stop service
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BleLog.info("service onStartCommand....");
        EventBusHelper.post(new MdlEventBus(227));
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        instance = null;
        stopForeground(true);
        disconnectGatt();
        super.onDestroy();
    }

    /**
     * Runs on the main handler after discovery. A missing service disconnects and returns before
     * any field is set. A missing notify characteristic or descriptor is only logged, and setup
     * goes on. A missing write characteristic disconnects; only when it exists are gatt and
     * writeCharacteristic stored, which is what lets writeData start sending.
     */
    public void setupNotifications(BluetoothGatt LeGatt) {
        BleScanHelper.stopScan();
        BleUtil.sleep(50);
        BluetoothGattService gattService = LeGatt.getService(serviceUuid);
        if (gattService == null) {
            disconnect(LeGatt.getDevice().getAddress());
            return;
        }
        UUID uuid = notifyCharacteristicUuid;
        BluetoothGattCharacteristic notifyCharacteristic = gattService.getCharacteristic(uuid);
        if (notifyCharacteristic == null) {
            BleLog.info("特征%s不存在。", uuid);
        } else {
            // Enabling notification locally and writing ENABLE_NOTIFICATION_VALUE to the
            // descriptor are both needed before the device sends notifications; the result of the
            // descriptor write is not awaited.
            LeGatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(descriptorUuid);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                LeGatt.writeDescriptor(descriptor);
                BleLog.info("已打开%s，现在可以进行数据传输了。", uuid);
            } else {
                BleLog.info("%s为空", uuid);
            }
        }

        BleUtil.sleep(100);
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(writeCharacteristicUuid);
        if (characteristic == null) {
            BleLog.logE("请求[%s]处理失败了,Characteristic为空", LeGatt.getDevice().getAddress());
            disconnect(LeGatt.getDevice().getAddress());
        } else {
            this.gatt = LeGatt;
            writeCharacteristic = characteristic;
        }
    }

}
