/*
 * Lets the user reconfigure one beacon, found by the MAC in the scanned-device extra, by sending
 * write commands over BLE and reporting the device's replies. initView reads the current device
 * type from the scan record and sets up the form. Each click handler checks one field and sends it
 * through BleScanHelper under a three-byte hex command header. Replies and connection events
 * arrive through onEventBusMessage, which keeps only those for this device's MAC; acknowledgements
 * are looked up in commandNames to toast success or failure. A disconnect of this device closes
 * the page, and any other way of leaving through closePage asks the service to disconnect.
 */
package com.jx.bledemo.ui.device;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import util.BleLog;
import util.BleUtil;
import util.ResUtil;

import com.jx.bledemo.R;
import com.jx.bledemo.dialogs.ListViewDialog;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.entity.VONotify;
import com.jx.bledemo.ui.tab.TabActivity;
import com.jx.bledemo.ui.tab.TabItemDeviceFragment;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ble.BleScanHelper;
import bleservice.BleBaseService;

public class DeviceFunctionOfEddystoneActivity extends BaseActivity {
    /**
     * Cleared once the device has reported its own disconnect, so closePage does not ask to
     * disconnect it again.
     */
    private boolean sendDisconnectOnExit = true;
    /**
     * Parcelable passed in under "_CONTENT". Its deviceMac is the address used for every command
     * sent and for filtering every incoming event, so it must be set before any handler runs.
     */
    private MdlScanNewDevice scanDevice;

    private EditText uidNameEdit;
    private EditText eidNameEdit;
    private EditText urlNameEdit;
    private EditText tlmNameEdit;
    private EditText idInstanceEdit;
    private EditText idNamespaceEdit;
    private EditText encryptedIdEdit;
    private EditText tlmVersionEdit;
    private EditText urlContentEdit;
    private EditText urlPrefixEdit;
    private EditText urlSuffixEdit;

    private RadioGroup deviceTypeGroup;
    /**
     * At most one list dialog is kept here; dismissListDialog clears it before a new prefix or
     * suffix dialog is built.
     */
    private ListViewDialog listDialog;

    // 1 = advertising enabled, order: UID, URL, TLM, EID
    private int[] advertiseStates = new int[]{1, 1, 1, 1};

    /**
     * Maps each command header, as a hex string, to the display name used in acknowledgement
     * toasts. The same strings are the headers passed to sendCommand and sendStringCommand, so a
     * new command needs an entry here to get a toast. The device_type text is resolved once, when
     * the class is initialised.
     */
    public static final Map<String, String> commandNames = new HashMap<String, String>() {
        {
            this.put("F32FF3", ResUtil.getString(R.string.device_type));
            this.put("F320F3", "UID_advertise");
            this.put("F321F3", "URL_advertise");
            this.put("F322F3", "TLM_advertise");
            this.put("F323F3", "EID_advertise");
            this.put("F324F3", "UID_name");
            this.put("F327F3", "URL_name");
            this.put("F32BF3", "TLM_name");
            this.put("F32DF3", "EID_name");
            this.put("F326F3", "ID Instance");
            this.put("F325F3", "ID Namespace");
            this.put("F32CF3", "TLM_version");
            this.put("F32EF3", "Encrypted ID");
            this.put("F329F3", "URL_Content");
            this.put("F328F3", "URL_Prefix");
            this.put("F32AF3", "URL_Suffix");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_function_of_eddystone;
    }

    @Override
    protected int getTitleResId() {
        return R.string.device_function;
    }

    @Override
    protected void closePage() {
        // Skipped when the device has already reported its disconnect, so the service is not asked
        // to drop a link that is gone.
        if (sendDisconnectOnExit) {
            disconnectDevice(scanDevice.deviceMac);
        }
        setResult(RESULT_OK);
        super.closePage();
    }

    @Override
    protected void initView() {
        showToolbarLeft();

        // Assumes the extra is present. scanResult must hold at least seven bytes for the type
        // read below.
        scanDevice = getIntent().getParcelableExtra("_CONTENT");
        byte[] scanResult = scanDevice.scanResult;

        deviceTypeGroup = findView(R.id.rgDeviceType);
        // device type is taken from bytes 5 and 6 of the scan record
        int type = (BleUtil.toUnsigned(scanResult[5]) << 8) | (BleUtil.toUnsigned(scanResult[6]));
        // Example: bytes 0x4C and 0x00 give 0x4C00 and check the iBeacon button, bytes 0xFF and
        // 0xFF check the plain beacon button, and any other pair checks the Eddystone button.
        if (type == 0x4C00) {
            deviceTypeGroup.check(R.id.rbIBeacon);
        } else if (type == 0xFFFF) {
            deviceTypeGroup.check(R.id.rbBeacon);
        } else {
            deviceTypeGroup.check(R.id.rbEddy);
        }

        uidNameEdit = findView(R.id.etUIDName);
        eidNameEdit = findView(R.id.etEIDName);
        urlNameEdit = findView(R.id.etURLName);
        tlmNameEdit = findView(R.id.etTLMName);
        idInstanceEdit = findView(R.id.etIDInstance);
        idNamespaceEdit = findView(R.id.etIDNamespace);
        encryptedIdEdit = findView(R.id.etEncryptedId);
        tlmVersionEdit = findView(R.id.etTLMVersion);
        urlContentEdit = findView(R.id.etURLContent);
        urlPrefixEdit = findView(R.id.etURLPrefix);
        urlSuffixEdit = findView(R.id.etURLSuffix);

        // All four advertise icons start selected, matching the four 1s in advertiseStates. The
        // toggle handlers rely on the two staying in step.
        findView(R.id.ivEIDAdvertise).setSelected(true);
        findView(R.id.ivURLAdvertise).setSelected(true);
        findView(R.id.ivTLMAdvertise).setSelected(true);
        findView(R.id.ivUIDAdvertise).setSelected(true);
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);
        switch (event.eventType) {
            case 225:
                BleLog.hideLoading(this);
                break;
            case 226:
            case 229:
                // Events 226 and 229 both carry a BluetoothDevice. Those for another address are
                // ignored, so only this device's disconnect closes the page.
                BluetoothDevice disconnectedDevice = (BluetoothDevice) event.data;
                if (!TextUtils.equals(disconnectedDevice.getAddress(), scanDevice.deviceMac)) {
                    return;
                }
                BleLog.hideLoading(this);
                // Cleared before closePage so that closePage skips its own disconnect request.
                sendDisconnectOnExit = false;
                closePage();
                break;

            case 236:
                // Notifications for other devices are dropped after logging both addresses.
                VONotify notify = (VONotify) event.data;
                BleLog.info("notify.address:%s 当前连接的address:%s", notify.address, scanDevice.deviceMac);
                if (!TextUtils.equals(notify.address, scanDevice.deviceMac)) return;
                handleNotifyData(notify.data);
                break;
        }
    }

    public void clickModifyDeviceType(View view) {
        // A new array is zeroed, so if no radio button is checked the type byte sent is 0, the
        // same as the plain beacon choice.
        byte[] typeBytes = new byte[1];
        switch (deviceTypeGroup.getCheckedRadioButtonId()) {
            case R.id.rbIBeacon:
                typeBytes[0] = 1;
                break;

            case R.id.rbEddy:
                typeBytes[0] = 2;
                break;
            case R.id.rbBeacon:
                typeBytes[0] = 0;
                break;
        }

        BleScanHelper.sendCommand("F32FF3", typeBytes, scanDevice.deviceMac);
    }

    public void clickModifyUIDName(View view) {
        // The four name handlers and clickModifyURLContent share one pattern: empty text is
        // refused with a toast, and any other text is passed as a string to sendStringCommand
        // under that field's header.
        String newName = BleUtil.getText(uidNameEdit);

        if (TextUtils.isEmpty(newName)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }

        BleScanHelper.sendStringCommand("F324F3", newName, scanDevice.deviceMac);
    }

    public void clickModifyEIDName(View view) {
        String newName = BleUtil.getText(eidNameEdit);

        if (TextUtils.isEmpty(newName)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }


        BleScanHelper.sendStringCommand("F32DF3", newName, scanDevice.deviceMac);
    }


    public void clickModifyURLName(View view) {
        String newName = BleUtil.getText(urlNameEdit);

        if (TextUtils.isEmpty(newName)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }

        BleScanHelper.sendStringCommand("F327F3", newName, scanDevice.deviceMac);
    }

    public void clickModifyTLMName(View view) {
        String newName = BleUtil.getText(tlmNameEdit);

        if (TextUtils.isEmpty(newName)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }

        BleScanHelper.sendStringCommand("F32BF3", newName, scanDevice.deviceMac);
    }


    public void clickModifyIDInstance(View view) {
        String idInstanceStr = BleUtil.getText(idInstanceEdit);

        if (TextUtils.isEmpty(idInstanceStr)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }
        if (!BleUtil.isHex(idInstanceStr)) {
            BleLog.toastRes(R.string.invalid_parameter);
            return;
        }

        // The ID instance is always sent as exactly 6 bytes. The parsed bytes are copied into a
        // zeroed buffer, so shorter input leaves trailing zeros and longer input is cut to its
        // first 6 bytes.
        byte[] commandData = new byte[6];

        byte[] idInstanceData = BleUtil.hexToBytes(idInstanceStr);
        System.arraycopy(idInstanceData, 0, commandData, 0,
                Math.min(commandData.length, idInstanceData.length));


        BleScanHelper.sendCommand("F326F3", commandData, scanDevice.deviceMac);
    }


    public void clickModifyIDNamespace(View view) {
        String idNamespaceStr = BleUtil.getText(idNamespaceEdit);

        if (TextUtils.isEmpty(idNamespaceStr)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }
        if (!BleUtil.isHex(idNamespaceStr)) {
            BleLog.toastRes(R.string.invalid_parameter);
            return;
        }

        // Same fixed-length rule as the ID instance, with a 10-byte buffer.
        byte[] commandData = new byte[10];

        byte[] idNamespaceData = BleUtil.hexToBytes(idNamespaceStr);
        System.arraycopy(idNamespaceData, 0, commandData, 0,
                Math.min(commandData.length, idNamespaceData.length));


        BleScanHelper.sendCommand("F325F3", commandData, scanDevice.deviceMac);
    }

    public void clickModifyEIDEncryptedId(View view) {
        String encryptedIdStr = BleUtil.getText(encryptedIdEdit);

        if (TextUtils.isEmpty(encryptedIdStr)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }
        if (!BleUtil.isHex(encryptedIdStr)) {
            BleLog.toastRes(R.string.invalid_parameter);
            return;
        }

        // Same fixed-length rule, with an 8-byte buffer.
        byte[] commandData = new byte[8];

        byte[] encryptedIdData = BleUtil.hexToBytes(encryptedIdStr);
        System.arraycopy(encryptedIdData, 0, commandData, 0,
                Math.min(commandData.length, encryptedIdData.length));


        BleScanHelper.sendCommand("F32EF3", commandData, scanDevice.deviceMac);
    }

    public void clickModifyTLMVersion(View view) {
        String versionStr = BleUtil.getText(tlmVersionEdit);

        if (TextUtils.isEmpty(versionStr)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }

        // The text is read as hex, and only the low byte is sent. "1A" sends 0x1A and "1FF" sends
        // 0xFF. Text that is no hex number is refused.
        int versionInt;
        try {
            versionInt = Integer.parseInt(versionStr, 16);
        } catch (NumberFormatException e) {
            BleLog.toastRes(R.string.invalid_parameter);
            return;
        }

        byte[] commandData = new byte[]{(byte) versionInt};


        BleScanHelper.sendCommand("F32CF3", commandData, scanDevice.deviceMac);
    }

    public void clickModifyURLContent(View view) {
        String newName = BleUtil.getText(urlContentEdit);

        if (TextUtils.isEmpty(newName)) {
            BleLog.toastRes(R.string.can_not_null_parameter);
            return;
        }

        BleScanHelper.sendStringCommand("F329F3", newName, scanDevice.deviceMac);
    }

    public void clickModifyURLPrefix(View view) {
        dismissListDialog();
        // The device receives the index of the chosen entry in HTTP_PREFIXES, not its text, so
        // that array's order must match the device's own prefix table.
        listDialog = new ListViewDialog(this, TabItemDeviceFragment.HTTP_PREFIXES,
                new ListViewDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        urlPrefixEdit.setText(TabItemDeviceFragment.HTTP_PREFIXES[position]);
                        BleScanHelper.sendCommand("F328F3",
                                new byte[]{BleUtil.toByte(position)}, scanDevice.deviceMac);
                    }
                });

        listDialog.show();
        listDialog.setTitleRes(R.string.select_url_prefix);
    }

    public void clickModifyURLSuffix(View view) {
        // Copies the suffix list and appends a "No Suffix" entry. Every other position is sent as
        // its index in URL_SUFFIXES.
        final String[] items = new String[TabItemDeviceFragment.URL_SUFFIXES.length + 1];
        System.arraycopy(TabItemDeviceFragment.URL_SUFFIXES, 0, items, 0,
                TabItemDeviceFragment.URL_SUFFIXES.length);
        items[items.length - 1] = "No Suffix";

        dismissListDialog();
        listDialog = new ListViewDialog(this, items,
                new ListViewDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        urlSuffixEdit.setText(items[position]);
                        // the trailing "No Suffix" entry is sent as 14
                        BleScanHelper.sendCommand("F32AF3",
                                new byte[]{
                                        BleUtil.toByte(position == items.length - 1 ? 14 : position)},
                                scanDevice.deviceMac);
                    }
                });

        listDialog.show();
        listDialog.setTitleRes(R.string.select_url_suffix);
    }

    public void clickUIDAdvertise(View view) {
        // Refuses to turn off the last enabled frame type. Example: with states {1,0,0,0}, a UID
        // click sees count 1 with UID on and only toasts. With {1,1,0,0} it proceeds and sends 0.
        if (getAdvertiseCount() == 1 && advertiseStates[0] == 1) {
            BleLog.toastRes(R.string.advertise_status_notice);
            return;
        }

        // The icon's selected state is flipped first, and the new state is both stored and sent as
        // 1 or 0.
        view.setSelected(!view.isSelected());

        byte[] commandData = new byte[1];
        advertiseStates[0] = view.isSelected() ? 1 : 0;
        commandData[0] = BleUtil.toByte(advertiseStates[0]);

        BleScanHelper.sendCommand("F320F3", commandData, scanDevice.deviceMac);

    }

    public void clickURLAdvertise(View view) {
        // Same last-enabled guard as clickUIDAdvertise, for index 1.
        if (getAdvertiseCount() == 1 && advertiseStates[1] == 1) {
            BleLog.toastRes(R.string.advertise_status_notice);
            return;
        }

        view.setSelected(!view.isSelected());

        byte[] commandData = new byte[1];
        advertiseStates[1] = view.isSelected() ? 1 : 0;
        commandData[0] = BleUtil.toByte(advertiseStates[1]);

        BleScanHelper.sendCommand("F321F3", commandData, scanDevice.deviceMac);
    }

    public void clickTLMAdvertise(View view) {
        // Same guard, for index 2.
        if (getAdvertiseCount() == 1 && advertiseStates[2] == 1) {
            BleLog.toastRes(R.string.advertise_status_notice);
            return;
        }

        view.setSelected(!view.isSelected());

        byte[] commandData = new byte[1];
        advertiseStates[2] = view.isSelected() ? 1 : 0;
        commandData[0] = BleUtil.toByte(advertiseStates[2]);

        BleScanHelper.sendCommand("F322F3", commandData, scanDevice.deviceMac);
    }

    public void clickEIDAdvertise(View view) {
        // Same guard, for index 3.
        if (getAdvertiseCount() == 1 && advertiseStates[3] == 1) {
            BleLog.toastRes(R.string.advertise_status_notice);
            return;
        }

        view.setSelected(!view.isSelected());

        byte[] commandData = new byte[1];
        advertiseStates[3] = view.isSelected() ? 1 : 0;
        commandData[0] = BleUtil.toByte(advertiseStates[3]);

        BleScanHelper.sendCommand("F323F3", commandData, scanDevice.deviceMac);
    }


    private void dismissListDialog() {
        if (listDialog != null) {
            if (listDialog.isShowing()) {
                listDialog.dismiss();
            }

            listDialog = null;
        }
    }

    private void disconnectDevice(String deviceMac) {
        // No disconnect is requested while BleScanHelper reports BLE unavailable. Otherwise the
        // request goes through the service's shared instance.
        if (BleScanHelper.isBleUnavailable()) {
            return;
        }

        BleBaseService.instance.disconnect(deviceMac);
    }

    private void handleNotifyData(byte[] data) {
        // The first three bytes form the header. Arrays.copyOf pads with zeros if the reply is
        // shorter.
        byte[] commandHeaderData = Arrays.copyOf(data, 3);
        String cmdHeader = BleUtil.bytesToHex(commandHeaderData);
        String commandName;

        BleLog.info("cmdHeader:%s", cmdHeader);

        int validBytes = 4;
        // Only 4-byte replies are handled: a 3-byte header plus one status byte. Example: a reply
        // whose header renders as F324F3 with last byte 0 toasts the edit text, UID_name, then the
        // success text. Any nonzero status byte gives the failure text.
        if (data.length == validBytes) {
            commandName = commandNames.get(cmdHeader);

            // Headers with no entry in commandNames are only logged.
            if (TextUtils.isEmpty(commandName)) {
                BleLog.info("没有对应的提示语，可能需要状态提醒---------------------");
                return;
            }

            StringBuilder valueStr = new StringBuilder();

            valueStr.append(ResUtil.getString(R.string.edit));
            valueStr.append(" ");
            valueStr.append(commandName);
            valueStr.append(" ");
            if (data[data.length - 1] == 0) {
                valueStr.append(ResUtil.getString(R.string.success));
            } else {
                valueStr.append(ResUtil.getString(R.string.failure));
            }
            BleLog.toast(valueStr.toString());

            // After a device-type acknowledgement, TabActivity is opened with _TYPE 1 when
            // Eddystone is checked and 0 otherwise, whatever the status byte was. finish is used
            // instead of closePage, so no disconnect is requested and no result is set.
            if (TextUtils.equals(cmdHeader, "F32FF3")) {
                int type;
                switch (deviceTypeGroup.getCheckedRadioButtonId()) {
                    case R.id.rbEddy:
                        type = 1;
                        break;
                    default:
                        type = 0;
                        break;
                }

                Intent intent = new Intent(this, TabActivity.class);

                intent.putExtra("_TYPE", type);

                startActivity(intent);

                finish();
            }
        }
    }

    private void showToolbarLeft() {
        View view = findView(R.id.toolbarLeft);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Each entry is 0 or 1, so the sum is the number of enabled frame types, from 0 to 4.
     */
    private int getAdvertiseCount() {
        int count = 0;
        for (int value : advertiseStates) {
            count += value;
        }
        return count;
    }
}
