/*
 * Shows one scanned beacon's name, MAC, rssi and sensor readings, and lets the user connect to it
 * and unlock it with a password. The device comes in through the "_CONTENT" intent extra. During
 * scanning, each found device equal to it refreshes the screen from fixed offsets in its raw scan
 * bytes. The toolbar button connects first. The base class's event-bus messages then mark the
 * connection, prompt for a password and send it to the device; a success reply opens the function
 * screen with the device and password. That screen can return an updated device and password,
 * after which scanning restarts.
 */
package com.jx.bledemo.ui.device;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import util.BleLog;
import util.BleUtil;
import util.ResUtil;

import com.jx.bledemo.R;
import com.jx.bledemo.dialogs.PwdDialog;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.entity.VONotify;
import com.jx.bledemo.ui.common.BaseHandleBLEActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.Arrays;

import ble.BleScanHelper;
import listener.ClickAdapter;

public class DeviceDetailActivity extends BaseHandleBLEActivity {
    private TextView toolbarRight;
    /**
     * The beacon being shown. Newer scan results and the function screen's result replace it, and
     * its MAC filters every event handled here.
     */
    private MdlScanNewDevice device;

    private TextView nameText;

    private TextView macText;

    private TextView rssiText;

    private TextView temperatureText;

    private TextView humidityText;

    private TextView airPressureText;

    private TextView stateText;

    private TextView batteryText;

    private ImageView batteryIcon;
    private ImageView stateIcon;

    private TextView shakeText;

    /**
     * Set only by connect and disconnect events for this device's address. It decides whether the
     * toolbar button connects or opens the function screen.
     */
    private boolean connected;  // 当前是否已连接
    /**
     * Cleared each time the password dialog opens, set on confirm, and passed to the function
     * screen.
     */
    private String password;  // 当前连接的密码

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    protected int getTitleResId() {
        return R.string.device_detail;
    }

    @Override
    protected void initView() {
        initToolbar();

        // Assumes the extra is present, since the lines below read its fields straight away.
        device = getIntent().getParcelableExtra("_CONTENT");

        nameText = findView(R.id.tvName);
        macText = findView(R.id.tvMac);
        rssiText = findView(R.id.tvRssi);
        nameText.setText(device.deviceName);
        macText.setText(device.deviceMac);
        rssiText.setText(String.valueOf(device.rssi));
        temperatureText = findView(R.id.tvTemperature);
        humidityText = findView(R.id.tvHumidity);
        airPressureText = findView(R.id.tvAirPressure);
        shakeText = findView(R.id.tvShake);
        stateText = findView(R.id.tvState);
        batteryText = findView(R.id.tvBattery);
        batteryIcon = findView(R.id.ivBattery);
        stateIcon = findView(R.id.ivState);

        // Scanning starts here so that refreshDevice can keep the readings current.
        startScanIfReady();
    }

    private void initToolbar() {
        final View leftBtn = findView(R.id.toolbarLeft);
        leftBtn.setVisibility(View.VISIBLE);

        toolbarRight = findView(R.id.toolbarRight);
        toolbarRight.setTextColor(ResUtil.getColor(R.color.dc_action));
        toolbarRight.setVisibility(View.VISIBLE);
        toolbarRight.setText(R.string.connect);
        toolbarRight.setOnClickListener(new ToolbarRightClickListener());
    }

    private class ToolbarRightClickListener extends ClickAdapter {
        @Override
        public void onViewClick(View v) {
            int viewId = v.getId();
            // Checks the id, so only the right toolbar view triggers openSettings.
            if (viewId == R.id.toolbarRight) {  // 设置
                openSettings();
            }
        }
    }

    /**
     * Connects when not yet connected; once connected, opens the function screen instead. The
     * password check happens later, driven by the connect event.
     */
    private void openSettings() {
        if (device == null) {
            BleLog.d("\u4ec0\u4e48\u9b3c\uff0c\u4e3a\u7a7a\u600e\u4e48\u53bb\u4fee\u6539\u914d\u7f6e");
            return;
        }

        if (connected) {
            openFunctionActivity();
        } else {
            connectDevice(device.deviceMac);
        }
    }

    private void openFunctionActivity() {
        Intent intent = new Intent(DeviceDetailActivity.this, DeviceFunctionOfAllBeaconActivity.class);
        intent.putExtra("_CONTENT", device);
        intent.putExtra("_PWD", password);
        // The same request code 8983 is matched in onActivityResult to take back the edited device
        // and password.
        startActivityForResult(intent, 8983);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave the current device and password untouched.
        if (resultCode != RESULT_OK) {
            BleLog.d("\u54c8\u54c8 resultCode != RESULT_OK");
            return;
        }

        if (requestCode == 8983) {
            // Replaces the shown device with the one the function screen returned; the connected
            // flag keeps its value.
            this.device = data.getParcelableExtra("_CONTENT");

            password = data.getStringExtra("_PWD");
            startScanIfReady();
        }
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus messageEvent) {
        super.onEventBusMessage(messageEvent);
        switch (messageEvent.eventType) {
            case 225:
                // Loading is hidden before the address check here, so a connect event for another
                // device also hides it.
                BleLog.hideLoading(this);
                // 连接上了
                final BluetoothDevice device = (BluetoothDevice) messageEvent.data;
                if (!TextUtils.equals(device.getAddress(), this.device.deviceMac)) {
                    return;
                }

                // Connecting alone unlocks nothing: the password dialog must follow and its
                // command be answered.
                this.connected = true;
                showPwdDialog();
                break;
            // Both event codes are handled as a disconnect of this device.
            case 226:
            case 229:
                final BluetoothDevice disconnectedDevice = (BluetoothDevice) messageEvent.data;
                if (!TextUtils.equals(disconnectedDevice.getAddress(), this.device.deviceMac)) {
                    return;
                }
                BleLog.hideLoading(this);

                this.connected = false;
                break;
            case 236:
                // Notification payloads go to handlePwdResponse, which reacts only to the password
                // reply header.
                final VONotify notify = (VONotify) messageEvent.data;

                BleLog.logE("notify.address:%s \u5f53\u524d\u8fde\u63a5\u7684address:%s", notify.address, this.device.deviceMac);
                if (!TextUtils.equals(notify.address, this.device.deviceMac)) {
                    return;
                }

                handlePwdResponse(notify.data);
                break;
        }
    }

    /**
     * 显示输入密码的dialog
     */
    private void showPwdDialog() {
        // Reset so the dismiss listener can tell a confirmed entry from a cancel.
        password = null;

        final PwdDialog pwdDialog = new PwdDialog(DeviceDetailActivity.this,
                ResUtil.getString(R.string.pwd_notice_title),
                ResUtil.getString(R.string.pwd_notice_hint),
                new PwdDialog.PwdCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public boolean isValidPassword(String content) {
                        // Empty input, "-1" and text that is not hex are rejected.
                        return !TextUtils.isEmpty(content) && !TextUtils.equals(content, "-1") && BleUtil.isHex(content);
                    }

                    @Override
                    public void onConfirm(String content) {
                        password = content;
                        // Sends the entered hex text as bytes under the "F300F3" header;
                        // handlePwdResponse matches the reply by that same header.
                        BleScanHelper.sendCommand("F300F3", BleUtil.pwdToBytes(content), device.deviceMac);
                    }
                });
        pwdDialog.show();
        // A dismissal without a confirmed password, including after onCancel, disconnects, so
        // cancelling does not leave the device connected.
        pwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BleLog.logE("\u8f93\u5165\u5bc6\u7801\u7684dialog\u6d88\u5931\u4e86-------------------");
                if (TextUtils.isEmpty(password)) {
                    disconnectDevice(device.deviceMac);
                }
            }
        });
    }

    private void handlePwdResponse(byte[] bytes) {
        // Only the first three bytes form the header. Arrays.copyOf pads with zeros if the reply
        // is shorter, so a short reply just misses the case.
        byte[] bytesNoTerm = Arrays.copyOf(bytes, 3);
        String cmdHeader = BleUtil.bytesToHex(bytesNoTerm);
        BleLog.logE("cmdHeader:%s", cmdHeader);

        switch (cmdHeader) {
            case "F300F3":  // 密码
                // Success is exactly four bytes ending in 0x00, such as F3 00 F3 00. Any other
                // status byte or length counts as a wrong password and drops the connection.
                if (bytes.length == 4 && bytes[3] == 0x00) {
                    BleLog.toastRes(R.string.pwd_right);

                    // 可以去其他界面，进行其他操作了
                    openFunctionActivity();
                } else {
                    disconnectDevice(device.deviceMac);
                    BleLog.toastRes(R.string.pwd_error);
                }
                break;
        }
    }

    private void refreshDevice(MdlScanNewDevice device) {
        // Relies on MdlScanNewDevice.equals to pick out updates for the shown beacon and ignores
        // everything else.
        if (!device.equals(this.device)) {  // 不匹配，则直接返回
            return;
        }
        this.device = device;

        // 刷新各种数据
        nameText.setText(device.deviceName);
        macText.setText(this.device.deviceMac);
        rssiText.setText(String.valueOf(device.rssi));

        byte[] scanResult = device.scanResult;

        // Byte 49 holds the battery percentage, read unsigned.
        int battery = BleUtil.toUnsigned(scanResult[49]);
        batteryText.setText(BleUtil.format("%d%%", battery));

        // 刷新电池电量图标相关
        if (battery >= 75) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery4);
        } else if (battery >= 50) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery3);
        } else if (battery >= 25) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery2);
        } else if (battery > 0) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery1);
        } else if (battery == 0) {
            batteryIcon.setBackgroundResource(R.drawable.ic_battery0);
        }

        // 特别数据
        byte sensorType = scanResult[58];
        // Byte 58 picks what bytes 59 and 60 carry. Types not listed leave every reading view
        // unchanged.
        switch (sensorType) {
            case 1: {  // 温度
                // Byte 59 is the whole part, read signed, and byte 60 the fraction. For example,
                // 25 and 5 give "25.05", which parses to 25.05.
                final String tempText = BleUtil.format("%02d.%02d", scanResult[59], BleUtil.toUnsigned(scanResult[60]));
                temperatureText.setText(BleUtil.format(ResUtil.getString(R.string.temperature_temp), Float.parseFloat(tempText)));
                break;
            }
            case 2: {  // 气压
                final int numberValue;
                // A big-endian 16-bit offset added to 80000: bytes 0x01 0x2C give 300, shown as
                // "80300Pa". The integer addition runs before the string concatenation because it
                // comes first.
                numberValue = BleUtil.toUnsigned(scanResult[59]) << 8;
                final int atmosphere = numberValue | BleUtil.toUnsigned(scanResult[60]);
                airPressureText.setText(80000 + atmosphere + "Pa");
                break;
            }
            case 3: {  //水湿度与温度
                // Unlike case 1, both bytes are read unsigned here.
                final String tempText = BleUtil.format("%02d.%02d", BleUtil.toUnsigned(device.scanResult[59]), BleUtil.toUnsigned(device.scanResult[60]));
                humidityText.setText(BleUtil.format(ResUtil.getString(R.string.humidity_temp), Float.parseFloat(tempText)));
                break;
            }
            case 4: {  // 振动
                byte state = scanResult[59];
                // Only 0 and 1 change the text; other values keep the previous one.
                if (state == 0) {  // 未触发
                    shakeText.setText(ResUtil.getString(R.string.shake_detect_no));
                } else if (state == 1) {  // 触发
                    shakeText.setText(ResUtil.getString(R.string.shake_detect_yes));
                }
                break;
            }
            case 6: {  // 按键
                byte state = scanResult[59];
                // Values other than 0 and 1 leave the icon and text as they were.
                if (state == 0) {  // 松开
                    stateIcon.setBackgroundResource(R.drawable.ic_button_n);
                    stateText.setText(ResUtil.getString(R.string.state_release));
                } else if (state == 1) {  // 按下
                    stateIcon.setBackgroundResource(R.drawable.ic_button_p);
                    stateText.setText(ResUtil.getString(R.string.state_press));
                }
                break;
            }
        }
    }

    @Override
    public void onReadyToScan() {
    }

    @Override
    public void onDeviceFound(MdlScanNewDevice device) {
        // Each scan result goes through refreshDevice, which drops results for other devices.
        refreshDevice(device);
    }

    @Override
    public void onServiceStatusChanged() {
    }
}
