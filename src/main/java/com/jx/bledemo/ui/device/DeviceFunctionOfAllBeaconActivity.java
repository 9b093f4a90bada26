/*
 * Shows and edits the settings of one connected beacon, whose scan record and password arrive in
 * the launching Intent under "_CONTENT" and "_PWD". initView decodes fixed offsets of the scan
 * record into the fields and seek bars, and refreshFromScan fills the sensor and battery views
 * from the same bytes. Each click handler checks its field, packs it into bytes and sends it with
 * a three-byte hex header through BleScanHelper to curScanDev.deviceMac. Replies come back as
 * event-bus messages: handleNotifyData turns four-byte acknowledgements into a toast labelled from
 * typeLabels and longer packets into sensor readings, while events 226 and 229 for this device
 * close the page. closePage hands the edited record back to the caller and, unless one of those
 * events closed it, asks the service to disconnect.
 */
package com.jx.bledemo.ui.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import util.BleLog;
import util.BleUtil;
import util.ResUtil;

import com.jx.bledemo.R;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.entity.VONotify;
import com.jx.bledemo.ui.tab.TabActivity;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import bleservice.BleBaseService;
import ble.BleScanHelper;

/**
 * 所有设备功能共用页
 */
public class DeviceFunctionOfAllBeaconActivity extends BaseActivity {
    private EditText etMac, etPwd, etMajor, etMinor, etUuid, etName, etOneMeterRssi;
    private RadioGroup rgType;
    private TextView tvTemperature, tvHumidity, tvAirPressure, tvShake, tvState, tvBattery, tvAdvInterval;
    private ImageView ivState, ivBattery;
    private MdlScanNewDevice curScanDev;
    /**
     * Starts true so that closePage asks for a disconnect; only the 226/229 branch of
     * onEventBusMessage clears it.
     */
    private boolean sendDisconnectOnExit = true;
    private String curDevPwd;
    /** A MAC written to the device; the link keeps the old one, so it is handed back on leaving. */
    private String newDevMac;

    @Override
    protected int getTitleResId() {
        return R.string.device_function;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_function_of_all_beacon;
    }

    @Override
    protected void initView() {
        showBackButton();
        // closePage puts this same record back under the same "_CONTENT" key, so the caller reads
        // any edits made here.
        curScanDev = getIntent().getParcelableExtra("_CONTENT");
        curDevPwd = getIntent().getStringExtra("_PWD");
        // The scan record must hold at least 61 bytes, since indexes up to 60 are read here and in
        // refreshFromScan. Offsets below are written as N - 51, so 56 - 51 is index 5.
        byte[] scanData = curScanDev.scanResult;

        //*************************************************** <!----- 基本参数 -----!>******************************************************************
        // 设备类型
        rgType = findView(R.id.rgDeviceType);
        // Indexes 5 and 6 form a big-endian 16-bit value: bytes 0xFF, 0xFF give 0xFFFF and check
        // rbBeacon, 0x4C00 checks rbIBeacon, and every other value falls to rbEddy.
        int devType = BleUtil.toUnsigned(scanData[56 - 51]) << 8 | BleUtil.toUnsigned(scanData[57 - 51]);
        if (devType == 0x4C00)
            rgType.check(R.id.rbIBeacon);
        else if (devType == 0xFFFF)
            rgType.check(R.id.rbBeacon);
        else
            rgType.check(R.id.rbEddy);

        etMajor = findView(R.id.etMajor);
        // Major is the unsigned big-endian pair at indexes 25 and 26, so 0x03, 0xE8 shows 1000;
        // minor follows at 27 and 28.
        etMajor.setText(String.valueOf(BleUtil.toUnsigned(scanData[76 - 51]) << 8 | BleUtil.toUnsigned(scanData[77 - 51])));
        etMinor = findView(R.id.etMinor);
        etMinor.setText(String.valueOf(BleUtil.toUnsigned(scanData[78 - 51]) << 8 | BleUtil.toUnsigned(scanData[79 - 51])));

        etName = findView(R.id.etName);
        etName.setText(curScanDev.deviceName);

        etMac = findView(R.id.etDeviceMac);
        etMac.setText(curScanDev.deviceMac);

        etUuid = findView(R.id.etUuid);
        // The 16 bytes at indexes 9 through 24 are shown as one hex string with no dashes, the
        // same form clickModifyUuid parses back.
        etUuid.setText(BleUtil.bytesToHex(Arrays.copyOfRange(scanData, 60 - 51, 76 - 51)));

        etOneMeterRssi = findView(R.id.etOneMeterRssi);
        // Index 29 is shown as a signed byte, so 0xC5 appears as -59, inside the range
        // clickModifyOneMeterRssi accepts.
        etOneMeterRssi.setText(String.valueOf(scanData[80 - 51]));

        etPwd = findView(R.id.etPwd);
        etPwd.setText(curDevPwd);

        SeekBar sbTxPower = findView(R.id.sbTxPower);
        // Tx power comes from index 57 and the advertising interval below from index 56, each read
        // unsigned and clamped to the bar's maximum so a larger byte cannot push the progress past
        // the bar's end.
        sbTxPower.setProgress(Math.min(BleUtil.toUnsigned(curScanDev.scanResult[108 - 51]), sbTxPower.getMax()));
        sbTxPower.setOnSeekBarChangeListener(new SeekBarChangeHandler());

        tvAdvInterval = findView(R.id.tvAdvInterval);
        SeekBar sbAdvInterval = findView(R.id.sbAdvInterval);
        sbAdvInterval.setProgress(Math.min(BleUtil.toUnsigned(curScanDev.scanResult[107 - 51]), sbAdvInterval.getMax()));
        sbAdvInterval.setOnSeekBarChangeListener(new SeekBarChangeHandler());
        // intervalTitle is indexed by the bar's progress, so the bar's maximum must not exceed 6,
        // the index of its last label.
        tvAdvInterval.setText(intervalTitle[sbAdvInterval.getProgress()]);

        //*************************************************** <!----- 传感器 -----!>******************************************************************
        tvTemperature = findView(R.id.tvTemperature);
        tvHumidity = findView(R.id.tvHumidity);
        tvAirPressure = findView(R.id.tvAirPressure);
        tvShake = findView(R.id.tvShake);
        tvState = findView(R.id.tvState);
        tvBattery = findView(R.id.tvBattery);

        ivBattery = findView(R.id.ivBattery);
        ivState = findView(R.id.ivState);

        // Runs after every sensor and battery view above is found, because refreshFromScan writes
        // into them.
        refreshFromScan(curScanDev);
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus messageEvent) {
        super.onEventBusMessage(messageEvent);
        switch (messageEvent.eventType) {
            // Event 225 only dismisses the loading indicator; nothing else on the page changes.
            case 225: {
                BleLog.hideLoading(this);
                break;
            }
            case 226:
            case 229: {
                // Events 226 and 229 carry a BluetoothDevice; one for any other address is
                // ignored, and the return there has the same effect as break.
                BluetoothDevice scanDevice = (BluetoothDevice) messageEvent.data;
                if (!TextUtils.equals(scanDevice.getAddress(), curScanDev.deviceMac))
                    return;
                BleLog.hideLoading(this);
                // Clearing the flag stops closePage from asking again for the disconnect that this
                // event reports.
                sendDisconnectOnExit = false;
                closePage();
                break;
            }
            case 236: {
                VONotify notify = (VONotify) messageEvent.data;
                BleLog.logE("notify.address:%s \u5f53\u524d\u8fde\u63a5\u7684address:%s", notify.address, curScanDev.deviceMac);
                // Notify packets for other connected devices share the bus, so only those whose
                // address equals deviceMac reach handleNotifyData.
                if (!TextUtils.equals(notify.address, curScanDev.deviceMac))
                    return;
                handleNotifyData(notify.data);
                break;
            }
        }
    }

    @Override
    protected void closePage() {
        // The result carries curScanDev, including any name or MAC changed on this page, back to
        // the caller. The disconnect below goes over the link, which the device's new MAC does not
        // change.
        String linkMac = curScanDev.deviceMac;
        if (newDevMac != null)
            curScanDev.deviceMac = newDevMac;
        // The result is set before super.closePage so it is already in place when the page
        // finishes.
        Intent i = new Intent();
        i.putExtra("_CONTENT", curScanDev);
        i.putExtra("_PWD", curDevPwd);
        setResult(Activity.RESULT_OK, i);

        if (sendDisconnectOnExit)
            disconnectDevice(linkMac);
        super.closePage();
    }

    private void disconnectDevice(String address) {
        // No disconnect is asked for while the service is down or Bluetooth is off.
        if (BleScanHelper.isBleUnavailable())
            return;
        // BleBaseService.instance is the shared service object; the address passed is the link MAC
        // captured in closePage before deviceMac was overwritten.
        BleBaseService.instance.disconnect(address);
    }

    // 修改结果提示: 指令头 -> 参数名称
    public static final Map<String, String> typeLabels = new HashMap<String, String>() {
        {
            // Keys are the same hex headers the click handlers pass to sendCommand, so an
            // acknowledgement is labelled with the setting it answers; a header missing here makes
            // handleNotifyData skip the toast. The labels are read from resources when the class
            // is initialised.
            put("F32FF3", ResUtil.getString(R.string.device_type));
            put("F303F3", ResUtil.getString(R.string.major));
            put("F304F3", ResUtil.getString(R.string.minor));
            put("F305F3", ResUtil.getString(R.string.name));
            put("F309F3", "MAC");
            put("F302F3", "UUID");
            put("F301F3", ResUtil.getString(R.string.password));
            put("F306F3", "Tx power");
            put("F307F3", ResUtil.getString(R.string.adv_interval));
            put("F308F3", "RSSI");
            put("F317F3", ResUtil.getString(R.string.external_equipment));
        }
    };

    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    private class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
        /**
         * Holds the isFromUser flag of the latest progress change; each bar gets its own handler
         * instance, so the two flags never mix.
         */
        private boolean fromUser;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            fromUser = isFromUser;
            if (seekBar.getId() == R.id.sbAdvInterval) {
                tvAdvInterval.setText(intervalTitle[seekBar.getProgress()]);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If the bar is touched without moving after its last programmatic setProgress, the
            // stored flag is still false and nothing is sent.
            if (!fromUser) {
                BleLog.logE("fromUser \u662f false-------------------------");
                return;
            }
            // The progress goes out as a single byte: interval progress 3, labelled 300ms, sends
            // 0x03 under F307F3.
            byte[] value = new byte[1];
            value[0] = BleUtil.toByte(seekBar.getProgress());
            if (seekBar.getId() == R.id.sbAdvInterval)
                BleScanHelper.sendCommand("F307F3", value, curScanDev.deviceMac);
            else if (seekBar.getId() == R.id.sbTxPower)
                BleScanHelper.sendCommand("F306F3", value, curScanDev.deviceMac);
        }
    }

    // 修改设备类型
    public void clickModifyDeviceType(View view) {
        // If no button is checked the byte stays 0, the same code as rbBeacon. The codes written
        // here, 0, 1 and 2, are not the values decoded from the scan record in initView.
        byte[] data = new byte[1];
        switch (rgType.getCheckedRadioButtonId()) {
            case R.id.rbBeacon:
                data[0] = 0;
                break;

            case R.id.rbIBeacon:
                data[0] = 1;
                break;

            case R.id.rbEddy:
                data[0] = 2;
                break;
        }
        BleScanHelper.sendCommand("F32FF3", data, curScanDev.deviceMac);
    }

    // 修改Major
    public void clickModifyMajor(View view) {
        String str = BleUtil.getText(etMajor);
        if (TextUtils.isEmpty(str)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // A non-number becomes -1 so the range check below rejects it with the same range
            // message as an out-of-range value.
            value = -1;
        }
        if (value < 0 || value > 65535) {
            BleLog.toast(ResUtil.getString(R.string.value_range_notice) + "0 ~ 65535");
            return;
        }

        // Big-endian split: 1000 is sent as 0x03 then 0xE8.
        byte[] data = new byte[2];
        data[0] = BleUtil.toByte(value >> 8);
        data[1] = BleUtil.toByte(value & 0x00FF);
        BleScanHelper.sendCommand("F303F3", data, curScanDev.deviceMac);
    }

    // 修改Minor
    public void clickModifyMinor(View view) {
        // Minor follows the same parse, range check and big-endian packing as clickModifyMajor,
        // under header F304F3.
        String str = BleUtil.getText(etMinor);
        if (TextUtils.isEmpty(str)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (value < 0 || value > 65535) {
            BleLog.toast(ResUtil.getString(R.string.value_range_notice) + "0 ~ 65535");
            return;
        }

        byte[] data = new byte[2];
        data[0] = BleUtil.toByte(value >> 8);
        data[1] = BleUtil.toByte(value & 0x00FF);
        BleScanHelper.sendCommand("F304F3", data, curScanDev.deviceMac);
    }

    // 修改设备名称
    public void clickModifyDeviceName(View view) {
        String str = BleUtil.getText(etName);
        if (TextUtils.isEmpty(str)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }

        BleScanHelper.sendStringCommand("F305F3", str, curScanDev.deviceMac);
        // The local name is updated as soon as the command is sent, without waiting for the
        // acknowledgement, so closePage returns it whatever the device reports.
        curScanDev.deviceName = str;
    }

    public void clickModifyDeviceMac(View view) {
        String str = BleUtil.getText(etMac);
        if (TextUtils.isEmpty(str)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }
        // The count of colon-separated parts is checked, six for "AA:BB:CC:DD:EE:FF", and that
        // the rest is hex.
        String[] split = str.split(":");
        if (split.length != 6 || !BleUtil.isHex(str.replace(":", ""))) {
            BleLog.toastRes(R.string.invalid_parameter);
            return;
        }

        // The write goes to the connected device, whose notify and disconnect events keep coming
        // from deviceMac while the link lasts; the new MAC, in upper case like the addresses the
        // system gives, is handed back when the page closes.
        newDevMac = str.toUpperCase();
        // With the colons removed, the six hex pairs of a value like "AA:BB:CC:DD:EE:FF" are sent
        // under F309F3.
        byte[] content = BleUtil.hexToBytes(str.replace(":", ""));
        BleScanHelper.sendCommand("F309F3", content, curScanDev.deviceMac);
    }

    // 修改UUID
    public void clickModifyUuid(View view) {
        String str = BleUtil.getText(etUuid);
        if (TextUtils.isEmpty(str)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }

        if (!BleUtil.isHex(str)) {
            BleLog.toastRes(R.string.invalid_parameter);
            return;
        }

        // The UUID is always sent as exactly 16 bytes: shorter input is zero-padded at the end,
        // longer input is cut to its first 16 bytes.
        byte[] data = new byte[16];
        byte[] content = BleUtil.hexToBytes(str);
        System.arraycopy(content, 0, data, 0, Math.min(data.length, content.length));
        BleScanHelper.sendCommand("F302F3", data, curScanDev.deviceMac);
    }

    public void clickModifyPwd(View view) {
        String str = BleUtil.getText(etPwd);
        if (TextUtils.isEmpty(str)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }

        if (!BleUtil.isHex(str)) {
            BleLog.toastRes(R.string.invalid_parameter);
            return;
        }

        // The password is fixed at 6 bytes in the same way: a shorter value is zero-padded at the
        // end, a longer one cut to its first 6 bytes.
        byte[] data = new byte[6];
        byte[] content = BleUtil.hexToBytes(str);
        System.arraycopy(content, 0, data, 0, Math.min(data.length, content.length));
        BleScanHelper.sendCommand("F301F3", data, curScanDev.deviceMac);
    }

    /**
     * Labels for advertising-interval progress 0 to 6, used for the initial text and on every
     * progress change.
     */
    private static final String[] intervalTitle = new String[]{"30ms", "80ms", "160ms", "300ms", "500ms", "750ms", "1000ms"};

    public void clickModifyOneMeterRssi(View view) {
        String str = BleUtil.getText(etOneMeterRssi);
        if (TextUtils.isEmpty(str)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // Integer.MIN_VALUE lies outside -128 to 127, so unparsable text is rejected with the
            // range message.
            value = Integer.MIN_VALUE;
        }
        if (value < -128 || value > 127) {
            BleLog.toast(ResUtil.getString(R.string.value_range_notice) + "-128 ~ 127");
            return;
        }
        // A value in range fits one signed byte; -59, for example, corresponds to 0xC5, the same
        // byte initView decodes back to -59.
        BleScanHelper.sendCommand("F308F3", new byte[]{BleUtil.toByte(value)}, curScanDev.deviceMac);
    }

    // 所有扫描到的数据一次性刷新
    private void refreshFromScan(MdlScanNewDevice scan) {
        // Battery percentage is the unsigned byte at index 49, so 0x3C shows 60% with the
        // ic_battery3 icon.
        int power = BleUtil.toUnsigned(scan.scanResult[49]);

        updateBattery(power);
        // 传感器类型
        byte cmd = scan.scanResult[58];
        switch (cmd) {
            case 6: {
                if (scan.scanResult[59] == 0x00) {
                    ivState.setBackgroundResource(R.drawable.ic_button_n);
                    tvState.setText(ResUtil.getString(R.string.state_release));
                } else if (scan.scanResult[59] == 0x01) {
                    ivState.setBackgroundResource(R.drawable.ic_button_p);
                    tvState.setText(ResUtil.getString(R.string.state_press));
                }
                break;
            }

            case 1: {
                // The integer part is signed and the fraction unsigned, joined as text: 0x19, 0x05
                // give "25.05", and 0xFB, 0x32 give "-5.50", shown as -5.5.
                String temp = BleUtil.format("%02d.%02d", scan.scanResult[59], BleUtil.toUnsigned(scan.scanResult[60]));
                tvTemperature.setText(BleUtil.format(ResUtil.getString(R.string.temperature_temp), Float.parseFloat(temp)));
                break;
            }

            case 2: {
                // The pressure is unsigned big-endian plus 80000. Bytes 0x01, 0x00 show 80256 Pa.
                int pressure = BleUtil.toUnsigned(scan.scanResult[59]) << 8;
                pressure += BleUtil.toUnsigned(scan.scanResult[60]);
                pressure = pressure + 80000;
                tvAirPressure.setText(pressure + "Pa");
                break;
            }

            case 3: {
                // Both humidity bytes are read unsigned here: 0x37, 0x0A give "55.10", shown as
                // 55.1.
                String temp = BleUtil.format("%02d.%02d", BleUtil.toUnsigned(scan.scanResult[59]), BleUtil.toUnsigned(scan.scanResult[60]));
                tvHumidity.setText(BleUtil.format(ResUtil.getString(R.string.humidity_temp), Float.parseFloat(temp)));
                break;
            }

            case 4: {
                if (scan.scanResult[59] == 0x00)
                    tvShake.setText(ResUtil.getString(R.string.shake_detect_no));
                else if (scan.scanResult[59] == 0x01)
                    tvShake.setText(ResUtil.getString(R.string.shake_detect_yes));
                break;
            }
        }
    }

    private void handleNotifyData(byte[] data) {
        // Arrays.copyOf pads a packet shorter than three bytes with zeros, so the header is always
        // three bytes; it matches typeLabels and the case labels only if its hex uses the same
        // case.
        String cmdHeader = BleUtil.bytesToHex(Arrays.copyOf(data, 3));   // 根据包头判断是什么类型的状态
        BleLog.logE("cmdHeader:%s", cmdHeader);
        // A four-byte packet is an acknowledgement: header plus a status byte that is 0x00 on
        // success. F3 03 F3 00 yields the edit text, the Major label and the success text.
        if (data.length == 4) {
            String cmdStr = typeLabels.get(cmdHeader);
            if (TextUtils.isEmpty(cmdStr)) {
                BleLog.d("\u6ca1\u6709\u5bf9\u5e94\u7684\u63d0\u793a\u8bed\uff0c\u53ef\u80fd\u9700\u8981\u72b6\u6001\u63d0\u9192---------------------");
                return;
            }
            StringBuilder ss = new StringBuilder(
                    ResUtil.getString(R.string.edit));
            ss.append(" ");
            ss.append(cmdStr);
            ss.append(" ");
            if (data[3] == (byte) 0x00)
                ss.append(ResUtil.getString(R.string.success));
            else
                ss.append(ResUtil.getString(R.string.failure));

            BleLog.toast(ss.toString());
            // After a device-type acknowledgement, success or failure, the page opens TabActivity
            // with _TYPE 1 for rbEddy and 0 otherwise, then calls finish directly rather than
            // closePage.
            if (TextUtils.equals(cmdHeader, "F32FF3")) {
                int type = 0;
                switch (rgType.getCheckedRadioButtonId()) {
                    case R.id.rbEddy:
                        type = 1;
                        break;
                    default:
                        type = 0;
                        break;
                }
                startActivity(new Intent(this, TabActivity.class).putExtra("_TYPE", type));
                finish();
            }
        } else {
            // Longer packets carry their reading from index 4 on; index 3 is not read.
            switch (cmdHeader) {
                case "F310F3":
                    // Decoded like scan case 1, signed integer part and unsigned fraction, but
                    // from bytes 4 and 5.
                    String temp = BleUtil.format("%02d.%02d", data[4], BleUtil.toUnsigned(data[5]));
                    tvTemperature.setText(BleUtil.format(ResUtil.getString(R.string.temperature_temp), Float.parseFloat(temp)));
                    break;

                case "F312F3":
                    // Notify humidity shows only the whole percent from byte 4, unlike the scan
                    // case, which includes a fraction.
                    tvHumidity.setText(BleUtil.format("%d%%", BleUtil.toUnsigned(data[4])));
                    break;

                case "F311F3":
                    // Big-endian plus 80000: bytes 0x27, 0x10 give 10000 + 80000, shown as
                    // 90000Pa.
                    int pressureValue = BleUtil.toUnsigned(data[4]) << 8;
                    pressureValue += BleUtil.toUnsigned(data[5]);
                    pressureValue += 80000;
                    tvAirPressure.setText(pressureValue + "Pa");
                    break;

                case "F313F3":
                    // The short cast makes high patterns negative, so the case labels are cast
                    // too: 0xAA, 0x55 give (short)0xAA00 | 0x55 = -21931, which equals
                    // (short)0xAA55. Any other pattern leaves the text unchanged.
                    short shakeData = (short) (BleUtil.toUnsigned(data[4]) << 8);
                    shakeData |= BleUtil.toUnsigned(data[5]);
                    switch (shakeData) {
                        case 0x5555:
                            tvShake.setText("No vibration");
                            break;
                        case (short) 0x55AA:
                            tvShake.setText("Vibration :a detected within 20s");
                            break;
                        case (short) 0xAA55:
                            tvShake.setText("Vibration :\u03c9 detected within 20s");
                            break;
                        case (short) 0xAAAA:
                            tvShake.setText("Vibration :a ,\u03c9 detected within 20s");
                            break;
                    }
                    break;

                case "F314F3":
                case "F315F3":
                    // F314F3 and F315F3 both update the button view, and any byte other than 0x01
                    // counts as released. No method here reads F315F3.
                    if (data[4] == 0x01) {
                        ivState.setBackgroundResource(R.drawable.ic_button_p);
                        tvState.setText(ResUtil.getString(R.string.state_press));
                    } else {
                        ivState.setBackgroundResource(R.drawable.ic_button_n);
                        tvState.setText(ResUtil.getString(R.string.state_release));
                    }
                    break;

                case "F316F3":
                    int battery = BleUtil.toUnsigned(data[4]);
                    updateBattery(battery);
                    break;
            }
        }
    }

    // 读取单次温度
    public void clickGetTemperature(View view) {
        // Each read's reply comes back as event 236 carrying the same header and is decoded in
        // handleNotifyData.
        BleScanHelper.read("F310F3", curScanDev.deviceMac);
    }

    public void clickGetHumidity(View view) {
        BleScanHelper.read("F312F3", curScanDev.deviceMac);
    }

    public void clickGetAirPressure(View view) {
        BleScanHelper.read("F311F3", curScanDev.deviceMac);
    }

    public void clickGetShake(View view) {
        BleScanHelper.read("F313F3", curScanDev.deviceMac);
    }

    @Deprecated
    public void clickGetState(View view) {
        BleScanHelper.read("F314F3", curScanDev.deviceMac);
    }

    public void clickGetBattery(View view) {
        BleScanHelper.read("F316F3", curScanDev.deviceMac);
    }

    private void updateBattery(int battery) {
        tvBattery.setText(BleUtil.format("%d%%", battery));
        // Four bars from 75 up, three from 50, two from 25, one from 1 to 24, empty at 0; the text
        // shows the raw number, so a byte above 100 still prints, for example, 150%.
        if (battery >= 75)
            ivBattery.setBackgroundResource(R.drawable.ic_battery4);
        else if (battery >= 50)
            ivBattery.setBackgroundResource(R.drawable.ic_battery3);
        else if (battery >= 25)
            ivBattery.setBackgroundResource(R.drawable.ic_battery2);
        else if (battery > 0)
            ivBattery.setBackgroundResource(R.drawable.ic_battery1);
        else if (battery == 0)
            ivBattery.setBackgroundResource(R.drawable.ic_battery0);
    }

    public void clickExternalEquipmentSwitch(View view) {
        // The switch state lives only in the view's selected flag, flipped before sending: an
        // unselected view becomes selected and sends 1, a selected one sends 0.
        view.setSelected(!view.isSelected());
        int state = view.isSelected() ? 1 : 0;
        BleScanHelper.sendCommand("F317F3", new byte[]{BleUtil.toByte(state)}, curScanDev.deviceMac);
    }
}
