/*
 * MVP variant of the BLE base screen, with the same permission, service-start and event-bus flow,
 * but scanning starts only on request. startScan records the request in scanPending, event 227 or
 * a return with request code 2 scans only while that request stands, and stopScan clears it. On
 * API 31 and later this class only ever sets gpsEnabled to true. It also disconnects all connected
 * devices on demand and releases BleScanHelper on destroy.
 */
package com.jx.bledemo.ui.common;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import util.BleUtil;
import util.MainHandler;
import util.BleLog;

import com.jx.bledemo.R;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.service.Api18Service;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.List;

import mvp.BasePresenter;
import ble.BleScanHelper;
import bleservice.BleBaseService;
import permission.PermissionHelper;

/**
 * 处理BLE的MVP基础Activity
 */
public abstract class MVPBaseHandleBLEActivity<MVP_P extends BasePresenter> extends MVPBaseActivity<MVP_P> {

    /**
     * 用来记录：定位开关是否已开启 </p>
     */
    protected boolean gpsEnabled;
    /**
     * 用来记录：定位权限是否已授予 </p>
     */
    protected boolean permissionGranted;

    protected boolean serviceStarted;

    /**
     * 为true时，定位可用后开始搜索
     */
    protected boolean scanPending;

    private int sdkVersion;// 系统版本号

    private BleStateReceiver bleStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkVersion = Build.VERSION.SDK_INT;
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        // BleScanHelper is released before super.onDestroy, and the state receiver is unregistered
        // last.
        BleScanHelper.release();
        super.onDestroy();
        unregisterStateReceiver();
    }

    private void init() {
        registerStateReceiver();
        startBleService();
    }

    /**
     * 开始搜索前回调。</p>
     */
    public abstract void onReadyToScan();

    /**
     * 成功搜索到蓝牙设备回调方法。</p>
     *
     * @param mdlDevice 蓝牙数据model
     */
    public abstract void onDeviceFound(MdlScanNewDevice mdlDevice);

    /**
     * 收到事件228时回调</p>
     */
    public abstract void onServiceStatusChanged();

    /**
     * Request code 103 must match onPermissionsGranted. From API 31 the BLUETOOTH_SCAN permission
     * covers scanning, so the location switch counts as on.
     */
    private void requestPermissions() {
        if (sdkVersion >= Build.VERSION_CODES.S) {
            gpsEnabled = true;
            PermissionHelper.requestPermissions(this, 103, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            gpsEnabled = false;
            PermissionHelper.requestPermissions(this, 103, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        super.onPermissionsDenied(requestCode);
        // A denial only shows a toast; permissionGranted stays false, so startScanIfReady will not
        // scan.
        BleLog.toastRes(R.string.refuse_location_permission);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        super.onPermissionsGranted(requestCode);
        switch (requestCode) {
            case 103:
                permissionGranted = true;
                // With Bluetooth off, init waits until request code 1 comes back with RESULT_OK.
                if(BleScanHelper.checkBluetoothEnabled(this)){
                    init();
                }
                break;
        }
    }

    private void unregisterStateReceiver() {
        if (bleStateReceiver != null) {
            unregisterReceiver(bleStateReceiver);
            bleStateReceiver = null;
        }
    }

    private void registerStateReceiver() {
        bleStateReceiver = new BleStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bleStateReceiver, intentFilter);
    }

    public void showBleClosedNotice() {
        BleLog.toast(getString(R.string.close_ble_notice));
    }

    public void onBluetoothOn() {
        startBleService();
    }

    private void startBleService() {
        Intent intent = new Intent();
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BleLog.toast(getString(R.string.can_not_support));
            finish();
        } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.setClass(this, Api18Service.class);
        }
        // Above N_MR1, that is API 26 and later, startForegroundService is used; earlier systems
        // get a plain startService.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * 开始搜索
     */
    public void startScanIfReady() {
        // Unlike startScan, this ignores scanPending and leaves that choice to its callers; the
        // location switch is only re-read while the flag is false.
        if (!gpsEnabled) {
            gpsEnabled = BleUtil.isGpsEnabled(this);
        }
        // For example, on API 30 with permission granted and the service started but location off,
        // the flag stays false and nothing starts; the next call after location is switched on
        // scans.
        if (permissionGranted && serviceStarted && gpsEnabled) {
            if (!BleScanHelper.isBleUnavailable() && !BleBaseService.instance.isScanning) {
                onReadyToScan();
                BleBaseService.instance.startScan();
                // Marking the service as scanning at once keeps a repeated call from starting a
                // second scan.
                BleBaseService.instance.setScanning(true);
            }
        }
        BleLog.logE("MVP搜索前，isPermissionOk:%s isServiceOk:%s isGpsOk:%s HomeService.ME != null:%s", permissionGranted, serviceStarted, gpsEnabled, (BleBaseService.instance != null));
    }

    /**
     * Asks for a scan: it starts now, or once permission, service and location are ready.
     */
    public void startScan() {
        // The request is recorded first, so if a gate is still closed, event 227 or request code 2
        // can start the scan later.
        scanPending = true;
        startScanIfReady();
    }

    /**
     * Drops the asked-for scan and stops the running one.
     */
    public void stopScan() {
        scanPending = false;
        BleScanHelper.stopScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    init();
                }
                break;
            case 2:
                // Returning with request code 2 re-reads location and resumes a pending scan; on
                // API 31 and later the flag is true without reading the switch.
                gpsEnabled = sdkVersion >= Build.VERSION_CODES.S || BleUtil.isGpsEnabled(this);
                BleLog.logE("----------mvp1------------------gps:%s", gpsEnabled);
                if (scanPending) {
                    startScanIfReady();
                }
                break;
        }
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus messageEvent) {
        super.onEventBusMessage(messageEvent);
        switch (messageEvent.eventType) {
            case 227:
                serviceStarted = true;
                BleLog.logE("MVP服务启动，到这里没有...");
                // From API 31 the scan permission suffices and the switch counts as on, as in
                // requestPermissions.
                gpsEnabled = sdkVersion >= Build.VERSION_CODES.S || BleUtil.isGpsEnabled(this);
                BleLog.logE("----------mvp2------------------gps:%s", gpsEnabled);
                if (!gpsEnabled) {
                    // With location off, the settings screen opens and the scan waits; a pending
                    // scan can then resume from onActivityResult with request code 2.
                    BleUtil.openGpsSettings(this);
                } else {
                    if (scanPending) {
                        startScanIfReady();
                    }
                }
                break;
            case 224:
                // The data is cast without a check, so event 224 must carry an MdlScanNewDevice.
                MdlScanNewDevice mdlDevice = (MdlScanNewDevice) messageEvent.data;
                BleLog.logE("搜到数据：%s", mdlDevice);
                onDeviceFound(mdlDevice);
                break;

            case 228:
                onServiceStatusChanged();
                break;
        }
    }

    /**
     * 断开所有已连接的设备
     */
    public void clearConnectedDevices() {
        // Runs only when permission, service and BLE are all available; otherwise it just logs.
        if (permissionGranted && serviceStarted && !BleScanHelper.isBleUnavailable()) {
            BleLog.logE("准备---执行清除已连接的设备");
            List<BluetoothDevice> list = BleScanHelper.getConnectedDevices();
            if (list != null && !list.isEmpty()) {
                for (BluetoothDevice bluetoothDevice : list) {
                    disconnectDevice(bluetoothDevice.getAddress());
                    BleLog.logE("确定---执行清除已连接的设备【%s】", bluetoothDevice.getAddress());
                    // Sleeps 200 ms after each disconnect on the calling thread, so three
                    // connected devices block it for about 600 ms.
                    BleUtil.sleep(200L);
                }
            }
        } else {
            BleLog.d("服务没准备好，不需要clearConnected()");
        }
    }

    /**
     * 连接设备
     *
     * @param macAddress
     */
    public void connectDevice(final String macAddress) {
        if (BleScanHelper.isBleUnavailable()) {
            return;
        }
        // Posted to the main handler because showConnecting shows a dialog, which needs the UI
        // thread, before connect is issued.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                BleLog.logE("去连接：%s", macAddress);
                showConnecting();
                BleBaseService.instance.connect(macAddress);
            }
        });
    }

    /**
     * 断开设备
     *
     * @param macAddress
     */
    public void disconnectDevice(String macAddress) {
        if (BleScanHelper.isBleUnavailable()) {
            return;
        }
        BleBaseService.instance.disconnect(macAddress);
    }

    /**
     * 显示：连接中
     */
    protected void showConnecting() {
        // Subclasses can override this to replace the default loading dialog shown while
        // connecting.
        BleLog.showLoading(this, R.string.connecting);
    }

    private class BleStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1; that value and the turning-on and turning-off states
            // only refresh the cached state.
            int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            BleScanHelper.refreshState();
            if (bleState == BluetoothAdapter.STATE_ON) {
                onBluetoothOn();
            } else if (bleState == BluetoothAdapter.STATE_OFF) {
                showBleClosedNotice();
            }
        }
    }
}
