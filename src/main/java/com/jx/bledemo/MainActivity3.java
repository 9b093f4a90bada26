/*
 * Runs the device search screen: once location permission is granted, it configures and starts a
 * repeating BLE scan. Named devices that pass a signal-strength threshold and an optional name
 * filter are collected into a list, and the app connects to the one the user taps. Connection
 * progress comes back as EventBus messages on the main thread. A type-1 message prompts for a hex
 * password, and a type-4 message with status 0 opens the function screen with the device's
 * address, advertisement hex, name and stored password. The tap handler stores the position in
 * index and the dialogs store the password in pwd, and the event handler reads both later.
 */
package com.jx.bledemo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zfs.blelib.callback.ScanListener;
import cn.zfs.blelib.core.Ble;
import cn.zfs.blelib.core.Device;

import com.clj.fastble.BleManager;
import com.jx.bledemo.adapter.DeviceListAdapter3;
import com.jx.bledemo.dialog.DialogCallk;
import com.jx.bledemo.dialog.InputDialog;
import com.jx.bledemo.utils.BleManagerUtils;
import com.jx.bledemo.utils.DialogHelper;
import app.BaseApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.BleLog;
import util.BleUtil;

public class MainActivity3 extends BaseActivity {

    /**
     * Position of the last tapped row; the type-4 branch of onShowEventMessage reads devicesList
     * at this position, so it always refers to the most recent connect call.
     */
    public int index;
    private ListView listview;
    private RxPermissions permissions;
    protected Dialog mLoadingDialog = null;//等待提示框
    /**
     * Last hex password accepted from the dialog; forwarded to FunctionActivity as the "pwd"
     * extra.
     */
    private String pwd;
    private DeviceListAdapter3 deviceListAdapter;//设备列表adapter
    /**
     * Same list instance the adapter displays, so adding to or clearing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    private List<Device> devicesList = new ArrayList<>();  //设备返回列表
    private EditText etDeviceName;
    private TextView tvRssi;
    private SeekBar sbRssi;
    /**
     * Minimum signal strength for a scan result to be added; values at or above it pass, and it
     * changes only when the seek bar is released.
     */
    private int rssi = -90;
    private static final int FRAGMENT_CITY_MANAGE = 1;
    private String radioInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_main2);
    }

    @Override
    public void bindView() {

        setTitle("设备搜索");
        setBackLayoutVisible(false);

        // Registered here and unregistered in onDestroy, so onShowEventMessage receives events for
        // the rest of this activity's life after binding.
        EventBus.getDefault().register(this);
        permissions = new RxPermissions(MainActivity3.this);
        listview = findViewById(R.id.listview);
        mLoadingDialog = DialogHelper.getLoadingDialog(MainActivity3.this);
        etDeviceName = findViewById(R.id.et_device_name);
        tvRssi = findViewById(R.id.tv_rssi);
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        listview.setOnItemClickListener(new OnItemClick());
        /**
         * 设备列表初始化
         */
        deviceListAdapter = new DeviceListAdapter3(this, devicesList);
        listview.setAdapter(deviceListAdapter);
        // Scanning is started only from the permission callback, after the adapter and list are in
        // place.
        requestLocationPermission();
        sbRssi = findViewById(R.id.sb_rssi);
        sbRssi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                deviceListAdapter.notifyDataSetChanged();
                // Progress maps to a threshold offset by 40: progress 50 shows "-90db" and sets
                // rssi to -90, progress 0 gives -40. Only later scan results are checked against
                // it; this handler removes nothing already in devicesList.
                tvRssi.setText("-" + (seekBar.getProgress() + 40) + "db");
                rssi = 0 - seekBar.getProgress() - 40;
                BleLog.logE("rssi：" + rssi);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEventMessage(EveMessage eveMessage) {
        // Type 1 is handled as a successful connection: the loading dialog closes and the user is
        // asked for a password.
        if (eveMessage.getType() == 1) {
            BleLog.toast("连接成功");
            hideLoadingDialog();
            new InputDialog(MainActivity3.this, new DialogCallk() {
                @Override
                public void getData(String str) {
                    // "-1" from the dialog, or text that is no hex password, disconnects every
                    // device instead of sending a password.
                    if ("-1".equals(str) || !BleUtil.isHex(str)) {
                        BleManager.getInstance().disconnectAllDevice();
                    } else {
                        // Stored before sending, so the type-4 branch can later hand the same
                        // password to FunctionActivity.
                        pwd = str;
                        BleManagerUtils.getInstance().sendData("f300f306", str, 12);
                    }
                }
            }, "输入密码", "请输入密码");
        } else if (eveMessage.getType() == 2) {
            hideLoadingDialog();
            BleLog.toast("断开连接");
        } else if (eveMessage.getType() == 4) {
            hideLoadingDialog();
            // message is cast to int, so for type 4 it must hold an Integer. A value of 0 opens
            // the function screen for the device at index; any other value asks for the password
            // again.
            if ((int) eveMessage.message == 0) {
                BleLog.logE("add:" + devicesList.get(index).addr);
                // Extras are the MAC address, the advertisement record as hex, the device name and
                // the password last entered.
                startActivity(new Intent(this, FunctionActivity.class)
                        .putExtra("mac", devicesList.get(index).addr)
                        .putExtra("broadcast", BleUtil.bytesToHex(devicesList.get(index).scanRecord))
                        .putExtra("name", devicesList.get(index).name)
                        .putExtra("pwd", pwd));
            } else {
                new InputDialog(MainActivity3.this, new DialogCallk() {
                    @Override
                    public void getData(String str) {
                        if ("-1".equals(str) || !BleUtil.isHex(str)) {
                            BleManager.getInstance().disconnectAllDevice();
                        } else {
                            pwd = str;
                            BleManagerUtils.getInstance().sendData("f300f306", str, 12);
                        }
                    }
                }, "输入密码", "请输入密码");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The scanner outlives the activity: its results and the restart in onScanStop end here.
        Ble.getInstance().removeScanListener(scanListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed here so the dialog is not left up when another screen, such as
        // FunctionActivity, covers this one.
        hideLoadingDialog();//把等待弹窗先去掉
    }

    /**
     * 获取定位权限
     */
    public void requestLocationPermission() {
        permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // The single Boolean is true only if both location permissions were granted.
                // Otherwise the user is pointed to app settings and no scan is set up.
                if (!aBoolean) {
                    showDialogTipUserGoToAppSetting();
                    return;
                } else {
                    setUpScan();
                }
            }
        });
    }

    public void setUpScan() {
        Ble.getInstance().getBleConfig().setAcceptSysConnectedDevice(false);  //设置是否接收已连接上的蓝牙设备
        // Each scan period lasts 20 seconds; because onScanStop starts a new scan, scanning
        // repeats instead of ending.
        Ble.getInstance().getBleConfig().setScanPeriodMillis(20000);          //设置循环扫描周期
        Ble.getInstance().getBleConfig().setUseBluetoothLeScanner(true);      //设置是否使用BluetoothLeScanner
        Ble.getInstance().getBleConfig().setHideNonBleDevice(true);           //设置是否屏蔽非BLE设备
        // Nothing starts if the library is not initialized. If Bluetooth is off, the user is asked
        // to enable it and the scan waits for a later start, such as the refresh button.
        if (Ble.getInstance().isInitialized()) {
            if (Ble.getInstance().isBluetoothAdapterEnabled()) {
                doStartScan();
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            }
        }
        // The listener is added whether or not the scan was started, so results arrive once
        // scanning begins later, until onDestroy removes it.
        Ble.getInstance().addScanListener(scanListener);
    }

    ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanStart() {
        }

        @Override
        public void onScanStop() {
            Log.e("日志", "扫描结束...");
            // Restarting on each stop keeps the scan running continuously while this listener is
            // registered.
            Ble.getInstance().startScan();
        }

        @Override
        public void onScanResult(Device device) {
            // Devices without a name are dropped before any filter is applied.
            if (TextUtils.isEmpty(device.name))
                return;
            // With an empty filter box, only the threshold and the duplicate check apply. Example:
            // with rssi -90, a device at -85 is added and one at -95 is skipped.
            if (TextUtils.isEmpty(etDeviceName.getText().toString())) {
                if (device.rssi >= rssi && !devicesList.contains(device)) {
                    BleLog.logE("device.rssi   1111:" + device.rssi);
                    devicesList.add(device);
                    deviceListAdapter.notifyDataSetChanged();
                }
            } else {
                // With text in the filter box, the name must also contain that text as a
                // case-sensitive substring. The list's contains check relies on Device equality to
                // skip repeats.
                if (device.name.contains(etDeviceName.getText().toString())
                        && device.rssi >= rssi
                        && !devicesList.contains(device)) {
                    BleLog.logE("device3333:" + device.name + BleUtil.bytesToHex(device.scanRecord));
                    devicesList.add(device);
                    deviceListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScanError(int errorCode, String errorMsg) {
            Log.e("错误日志", errorCode + "--" + errorMsg);
        }
    };

    class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog stays up until an EventBus message or onStop hides it; the connection
            // result is not returned to this method.
            showLoadingDialog("连接中...");
            index = position;
            BleManagerUtils.getInstance().connectMAC(devicesList.get(position).addr);
        }
    }

    private void doStartScan() {
        Ble.getInstance().startScan();
    }


    private void showDialogTipUserGoToAppSetting() {

        // Not cancelable, so the user must either open settings or close this screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.help)
                .setMessage(R.string.string_help_text)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 1 marks the return from the settings screen, handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Asks again after the settings screen: if the permissions are now granted, setUpScan
            // runs and scanning begins.
            requestLocationPermission();
        } else {
            // For other requests, a canceled result closes this screen.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Compares the class name of the top activity in the first task from getRunningTasks(1) with
     * cls; get(0) expects that list to be non-empty.
     */
    private boolean isMainActivityTop(Class<?> cls) {
        ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        String className = runningTaskInfos.get(0).topActivity.getClassName();
        return className.equals(cls.getName());
    }

    /**
     * Time of the last back press that showed the hint, in milliseconds; 0 until the first press,
     * so the first press always shows the hint.
     */
    private long exitTime = 0;

    /**
     * 处理点击系统返回按钮的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to exit() and never reaches the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 双击退出程序
     */
    public void exit() {
        // Two presses within 2000 ms exit the app. Example: a first press at t=10000 stores 10000;
        // a second at 11500 gives 1500, not over 2000, so the app exits. A second at 12500 gives
        // 2500, which shows the hint again and resets exitTime.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            BleLog.toast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            BaseApplication.getInstance().exitApp();
        }
    }

    protected void showLoadingDialog(final String text) {
        // Does nothing when no dialog was created; the dialog layout must contain tv_load_dialog.
        if (mLoadingDialog != null) {
            TextView tv = mLoadingDialog.findViewById(R.id.tv_load_dialog);
            tv.setText(text);
            mLoadingDialog.show();
            mLoadingDialog.setCanceledOnTouchOutside(false);

        }
    }

    protected void hideLoadingDialog() {
        // The isShowing check lets onStop and the event handler call this whether or not the
        // dialog is up.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_refresh) {
            BleLog.logE("dainji");
            // Clearing the list lets devices already found be added again, because the duplicate
            // check in onScanResult looks only at this list.
            devicesList.clear();
            deviceListAdapter.notifyDataSetChanged();
            Ble.getInstance().startScan();
        }
    }
}
