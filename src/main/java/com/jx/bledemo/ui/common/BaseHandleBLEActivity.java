/*
 * Base screen that starts a BLE scan and passes the results to subclasses. onCreate requests
 * permissions with code 103; once they are granted with Bluetooth on, init registers a Bluetooth
 * state receiver and starts Api18Service. Event-bus messages then drive the rest: event 227 marks
 * the service as started and tries to scan, 224 hands a found device to onDeviceFound, and 228
 * calls onServiceStatusChanged. The flags permissionGranted, serviceStarted and gpsEnabled are
 * shared gates, and all three must be true before startScanIfReady scans.
 */
package com.jx.bledemo.ui.common;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import util.BleUtil;
import util.MainHandler;
import util.BleLog;

import com.jx.bledemo.R;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.service.Api18Service;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import ble.BleScanHelper;
import bleservice.BleBaseService;
import permission.PermissionHelper;

/**
 * 处理BLE的基础Activity
 */
public abstract class BaseHandleBLEActivity extends BaseActivity {

    /**
     * 用来记录：定位开关是否已开启 </p>
     */
    protected boolean gpsEnabled;
    /**
     * 用来记录：定位权限是否已授予 </p>
     */
    protected boolean permissionGranted;

    /**
     * The shown code sets this only to true, on event 227.
     */
    protected boolean serviceStarted;

    private int sdkVersion;// 系统版本号

    /**
     * Null until init runs, which needs granted permissions and Bluetooth on; onDestroy relies on
     * that null check.
     */
    private BluetoothStateReceiver bleStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkVersion = Build.VERSION.SDK_INT;
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStateReceiver();
    }

    /**
     * Runs after permission is granted with Bluetooth on, or when request code 1 returns
     * RESULT_OK; the receiver is registered before the service starts, so later Bluetooth on and
     * off changes are caught.
     */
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
     * covers scanning, so the location switch counts as on and is never checked.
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
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        super.onPermissionsGranted(requestCode);
        switch (requestCode) {
            case 103:
                permissionGranted = true;
                // With Bluetooth off, init is skipped here; it can still run from onActivityResult
                // with request code 1 and RESULT_OK.
                if(BleScanHelper.checkBluetoothEnabled(this)){
                    init();
                }
                break;
        }
    }

    private void unregisterStateReceiver() {
        if (bleStateReceiver != null) {
            // Clearing the field keeps a second call from unregistering the same receiver again,
            // which would throw.
            unregisterReceiver(bleStateReceiver);
            bleStateReceiver = null;
        }
    }

    private void registerStateReceiver() {
        bleStateReceiver = new BluetoothStateReceiver();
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
        // ContextCompat uses startForegroundService on API 26 and later and startService before
        // that.
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * 断开设备
     *
     * @param macAddress
     */
    protected void disconnectDevice(String macAddress) {
        // Returns quietly when BLE is unavailable, so the caller gets no sign that no disconnect
        // was sent.
        if (BleScanHelper.isBleUnavailable()) {
            return;
        }
        BleBaseService.instance.disconnect(macAddress);
    }

    /**
     * 连接设备
     *
     * @param macAddress
     */
    protected void connectDevice(final String macAddress) {
        if (BleScanHelper.isBleUnavailable()) {
            return;
        }
        // Posting to the main handler lets callers on any thread use this, because the loading
        // dialog has to be shown on the UI thread before connect is issued.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                BleLog.logE("去连接：%s", macAddress);
                BleLog.showLoading(BaseHandleBLEActivity.this, R.string.connecting);
                BleBaseService.instance.connect(macAddress);
            }
        });
    }

    /**
     * 权限、服务、定位都就绪时开始搜索。
     */
    protected void startScanIfReady() {
        // The location switch is re-read only while the flag is false; once it is true, it is not
        // read again here.
        if (!gpsEnabled) {
            gpsEnabled = BleUtil.isGpsEnabled(this);
        }
        // All three gates must hold and the service must not already be scanning. For example,
        // with permission granted and the service started but location off, nothing happens until
        // a later call.
        if (permissionGranted && serviceStarted && gpsEnabled) {
            if (!BleScanHelper.isBleUnavailable() && !BleBaseService.instance.isScanning) {
                onReadyToScan();
                BleBaseService.instance.startScan();
                // The scanning flag is set right after startScan, so a repeated call does not
                // start a second scan.
                BleBaseService.instance.setScanning(true);
            }
        }
        BleLog.logE("MVP搜索前，isPermissionOk:%s isServiceOk:%s isGpsOk:%s HomeService.ME != null:%s", permissionGranted, serviceStarted, gpsEnabled, (BleBaseService.instance != null));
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
                // Request code 2 only refreshes the location flag; no scan is started from here.
                gpsEnabled = BleUtil.isGpsEnabled(this);
                BleLog.logE("----------1------------------gps:%s", gpsEnabled);
                break;
        }
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus messageEvent) {
        super.onEventBusMessage(messageEvent);
        switch (messageEvent.eventType) {
            case 227:
                serviceStarted = true;
                BleLog.logE("服务启动，到这里没有...");
                // Location is read again on each event 227; if it is off, the settings screen
                // opens and startScanIfReady still runs but does not scan.
                gpsEnabled = BleUtil.isGpsEnabled(this);
                BleLog.logE("----------2------------------gps:%s", gpsEnabled);
                if (!gpsEnabled) {
                    BleUtil.openGpsSettings(this);
                }
                startScanIfReady();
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

    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra gives -1; that value and the transitional turning-on and
            // turning-off states only refresh the cached state.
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
