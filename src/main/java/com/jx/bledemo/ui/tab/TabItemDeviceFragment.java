/*
 * Lists BLE advertisements that arrive over the event bus in a pull-to-refresh list, keeping only
 * those that pass the name or address text, the RSSI floor, the major and minor ranges or the
 * Eddystone frame check, and draws each row from fixed offsets of its raw scan record. Tapping a
 * beacon row opens its details. Tapping an Eddystone row connects through the host TabActivity,
 * asks for a hex password once event 225 reports the link, sends it as command F300F3 and opens
 * the Eddystone screen when event 236 answers with status 0. The devices list, selectedIndex,
 * connecting, filterType and scanFilter are shared by the click, event and binding paths.
 * resetDeviceList clears the list and restarts the scan whenever the tab becomes visible, the type
 * changes, the filter screen returns or the user pulls to refresh.
 */
package com.jx.bledemo.ui.tab;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.BleLog;
import util.BleUtil;
import util.ResUtil;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jx.bledemo.R;
import com.jx.bledemo.dialogs.ListViewDialog;
import com.jx.bledemo.dialogs.PrivacyDialog;
import com.jx.bledemo.dialogs.PwdDialog;
import com.jx.bledemo.entity.BoScanFilter;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.entity.VONotify;
import com.jx.bledemo.ui.device.DeviceDetailActivity;
import com.jx.bledemo.ui.device.DeviceFunctionOfEddystoneActivity;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.ViewHelper;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;
import presenter.DevicePresenter;
import contract.ScanView;
import privacy.PrivacySettings;
import ble.BleScanHelper;
import listener.ClickAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设备界面
 */
public class TabItemDeviceFragment extends MVPBaseFragment<DevicePresenter> implements ScanView, TextWatcher {
    public static final String[] HTTP_PREFIXES = {"http://www.", "https://www.", "http://", "https://",};
    /**
     * Indexed by the byte just past the URL body. For example, 0 appends ".com/". Any other value
     * appends nothing.
     */
    public static final String[] URL_SUFFIXES = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/"};
    private TabActivity tabActivity;
    private MyRecyclerView deviceRecyclerView;
    private MyRecyclerAdapter deviceAdapter;
    /**
     * Shared by the adapter and the recycler view. Every mutation here must be followed by a
     * notify call, or the rows drift out of step with this list.
     */
    private List<MdlScanNewDevice> devices = new ArrayList<>();
    /**
     * 1 selects Eddystone parsing, binding and click handling. Every other value goes through the
     * beacon branches.
     */
    private int filterType = 0;//筛选类型
    /**
     * Replaced wholesale by the FilterActivity result. Its RSSI, major and minor limits are
     * checked in handleScannedDevice.
     */
    private BoScanFilter scanFilter = new BoScanFilter();
    private TextView toolbarLeftText;
    //类型名称
    private String[] deviceTypeNames;
    //名称过滤输入框
    private EditText nameEditText;
    //选中的那个Beacon的索引
    private int selectedIndex = -1;
    //防止重复处理点击
    private boolean scanning;
    /**
     * Stays true from the password prompt until the Eddystone screen returns, a connect failure
     * arrives for the selected device, or the password is rejected. While it is true, a click
     * records the selection but sends no new connect.
     */
    private boolean connecting;
    /**
     * Cleared before each prompt and set only on confirm, so the dismiss listener can tell a
     * confirmed entry from a cancelled one.
     */
    private String password;

    /**
     * 提示输入密码
     */
    private void showPasswordDialog() {
        // Resetting here keeps a password from an earlier prompt from masking a cancel now.
        password = null;
        Dialog dialog = new PwdDialog(getContext(), ResUtil.getString(R.string.pwd_notice_title), ResUtil.getString(R.string.pwd_notice_hint), new PwdDialog.PwdCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public boolean isValidPassword(String pwdStr) {
                // Accepts only non-empty input that is not "-1" and that BleUtil.isHex accepts.
                // The dialog keeps rejected input from reaching onConfirm.
                return !TextUtils.isEmpty(pwdStr) && !TextUtils.equals(pwdStr, "-1") && BleUtil.isHex(pwdStr);
            }

            @Override
            public void onConfirm(String pwdStr) {
                TabItemDeviceFragment.this.password = pwdStr;
                // The device's reply comes back as event 236 and is routed to
                // handlePasswordResponse only while selectedIndex still points at this device.
                BleScanHelper.sendCommand("F300F3", BleUtil.pwdToBytes(pwdStr), devices.get(selectedIndex).deviceMac);
            }
        });//如果不输入，无法进入下一步
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BleLog.info("输入密码的dialog消失了-------------------");
                // Relies on onConfirm having stored the password before the dialog is dismissed. A
                // cancel or back press leaves it empty and drops the connection.
                if (TextUtils.isEmpty(password)) {
                    tabActivity.disconnectDevice(devices.get(selectedIndex).deviceMac);
                }
            }
        });
    }

    /**
     * 根据过滤条件刷新数据
     */
    private void refreshDeviceList() {
        resetDeviceList();
    }

    private void openFilter() {
        // The scan is stopped before leaving, and resetDeviceList restarts it when the result
        // comes back.
        BleScanHelper.stopScan();
        Intent intent = new Intent(getContext(), FilterActivity.class);
        intent.putExtra("_CONTENT", scanFilter);
        // 5672 is matched in onActivityResult, where the returned filter replaces scanFilter.
        startActivityForResult(intent, 5672);
    }

    /**
     * 点击设备item后的处理
     */
    private synchronized void onDeviceClicked(int position) {
        // The flag is set and cleared within this synchronized call, so a second click handled
        // after it returns proceeds normally.
        if (scanning) return;
        scanning = true;
        BleScanHelper.stopScan();
        MdlScanNewDevice currentDevice = devices.get(position);
        // Only the index is kept here. The Eddystone screen opens later, after event 225 and a
        // correct password reply.
        if (filterType == 1) {//Eddystone需要先连接再跳转
            selectedIndex = position;
            // When a link is already marked as connecting, the selection still moves to the new
            // row, but no second connect is issued.
            if (!connecting) {
                BleLog.showLoading(getActivity(), R.string.connecting);
                tabActivity.connectDevice(currentDevice.deviceMac);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), DeviceDetailActivity.class);
            intent.putExtra("_CONTENT", currentDevice);
            startActivity(intent);
        }
        scanning = false;
    }

    private void showTypeSelector() {
        new ListViewDialog(getActivity(), deviceTypeNames, new ListViewDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Goes through onTypeSelected, which ignores index 2.
                onTypeSelected(position);
            }
        }).show();
    }

    public static TabItemDeviceFragment newInstance() {
        return new TabItemDeviceFragment();
    }

    /**
     * 连接成功后进入针对Eddystone设备的页面
     */
    private void openEddystoneFunction(int position) {
        BleScanHelper.stopScan();
        Intent eddStoneFunction = new Intent(getContext(), DeviceFunctionOfEddystoneActivity.class);
        eddStoneFunction.putExtra("_CONTENT", devices.get(position));
        // Request 9000 makes onActivityResult clear connecting and rescan, even when the screen
        // finishes without RESULT_OK.
        startActivityForResult(eddStoneFunction, 9000);
    }

    private void openUrl(final String url) {
        Dialog dialog = new CommonDialog(getContext(), ResUtil.getString(R.string.web_page_redirection_title), ResUtil.formatString(R.string.web_page_redirection_msg, url), new CommonDialog.DialogCallback() {
            @Override
            public void onConfirm() {
            }

            // Only this button opens the page. It hands the URL to the system as an ACTION_VIEW
            // intent.
            @Override
            public void onOtherClick() {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public boolean shouldDismiss() {
                // Returning true lets either button close the dialog.
                return true;
            }
        });
        dialog.show();
    }

    /**
     * 处理密码相关回调
     */
    private void handlePasswordResponse(byte[] data) {
        // Arrays.copyOf pads with zero bytes when data is shorter than 3. The first three bytes,
        // as hex, pick the reply type, and the fourth byte is the status.
        String cmdFlag = BleUtil.bytesToHex(Arrays.copyOf(data, 3));
        switch (cmdFlag) {
            case "F300F3":
                // Success needs exactly four bytes with a zero status. For example, F3 00 F3 00
                // opens the screen, and any other length or status counts as a wrong password.
                if (data.length == 4 && data[3] == 0) {
                    BleLog.toastRes(R.string.pwd_right);//密码正确 打开设备的操作界面
                    // The index is copied before it is cleared, so later events for this device
                    // are ignored while the Eddystone screen uses its own copy.
                    int openEddIndex = selectedIndex;
                    selectedIndex = -1;
                    openEddystoneFunction(openEddIndex);
                } else {
                    tabActivity.disconnectDevice(devices.get(selectedIndex).deviceMac);
                    // As after the right password, the index is let go: the list may be cleared
                    // before the disconnect arrives, which then finds no selection.
                    selectedIndex = -1;
                    connecting = false;
                    BleLog.toastRes(R.string.pwd_error);
                }
                break;
            case "F305F3":
            case "F309F3":
                // For these two reply types, a zero status empties the list. Rows come back only
                // as new scan events arrive.
                if (data.length == 4 && data[3] == 0) {
                    devices.clear();
                    deviceAdapter.notifyDataSetChanged();
                }
                break;
        }

    }

    private void initAdapter() {
        // Every row is bound by bindItem. The RSSI part is shared, and the rest depends on
        // filterType.
        deviceAdapter = new MyRecyclerAdapter(getContext(), R.layout._item_fragment_tab_item_device_beacon, devices) {
            @Override
            public void bindView(ViewHelper helper, Object item, int position) {
                bindItem(helper, (MdlScanNewDevice) item, position);
            }

            public void bindItem(ViewHelper helper, MdlScanNewDevice deviceBean, int position) {
                View itemView = helper.getRootView();
                updateRssiView(deviceBean, itemView);
                if (filterType == 1) {
                    bindEddystoneView(helper, deviceBean, position);
                } else {
                    bindBeaconView(helper, deviceBean, position);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The layout resource id serves as the view type. In Eddystone mode it is chosen
                // by the frame flag at offset 11 of the scan record.
                byte[] scanRecord = devices.get(position).scanResult;
                if (filterType == 1) {
                    int cmdFlag = BleUtil.toUnsigned(scanRecord[11]);
                    switch (cmdFlag) {
                        case 0x00://UID
                            return R.layout._item_fragment_tab_item_device_eddystone_uid;
                        case 0x20://TLM
                            return R.layout._item_fragment_tab_item_device_eddystone_tlm;
                        case 0x10://URL
                            return R.layout._item_fragment_tab_item_device_eddystone_url;
                        case 0x30://EID
                            return R.layout._item_fragment_tab_item_device_eddystone_eid;
                    }
                } else {
                    return R.layout._item_fragment_tab_item_device_beacon;
                }
                // Reached only in Eddystone mode when the flag is none of the four frame types,
                // which handleScannedDevice never lets into the list.
                return super.getItemViewType(position);
            }
        };
        deviceAdapter.setItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // The click position counts one row more than the device index, so it is
                // decremented before indexing devices.
                position--;
                BleLog.info("position:%d", position);
                onDeviceClicked(position);
            }
        });
    }

    private void initToolbar() {
        TextView rightTextView = findView(R.id.toolbarRight);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.filter);
        rightTextView.setTextColor(ResUtil.getColor(R.color.dc_action));
        rightTextView.setOnClickListener(new ClickAdapter() {
            @Override
            public void onViewClick(View view) {
                openFilter();
            }
        });

        toolbarLeftText = findView(R.id.toolbarLeft);
        toolbarLeftText.setVisibility(View.VISIBLE);
        toolbarLeftText.setText(R.string.add_devices);
        // deviceTypeNames must already be loaded, which initView does before calling this.
        toolbarLeftText.setText(deviceTypeNames[0]);
        ResUtil.setCompoundDrawables(toolbarLeftText, 0, 0, 0, 0);
        toolbarLeftText.setOnClickListener(new ClickAdapter() {
            @Override
            public void onViewClick(View view) {
                showTypeSelector();
            }
        });
    }

    @Override
    protected DevicePresenter createPresenter() {
        return new DevicePresenter(this);
    }

    public void onTypeSelected(int index) {
        // Index 2 is ignored, so the label, filterType and scan all stay as they were.
        if (index == 2) return;
        toolbarLeftText.setText(deviceTypeNames[index]);
        filterType = index;
        // The list is cleared because rows bound for the old type would use the wrong layout and
        // offsets.
        resetDeviceList();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the visible rows are dropped and the scan keeps running, so new arrivals are
        // checked against the new text in handleScannedDevice.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onHidden() {
        BleScanHelper.stopScan();
    }

    @Override
    protected void onVisible() {
        resetDeviceList();
    }

    /**
     * 重置设备列表
     */
    private void resetDeviceList() {
        // The host activity is set only between onActivityCreated and onDetach. Outside that
        // window, this does nothing.
        if (tabActivity == null) return;
        if (!devices.isEmpty()) {
            devices.clear();
            deviceAdapter.notifyDataSetChanged();
        }
        // Stopping before starting makes the call work the same whether or not a scan is already
        // running.
        tabActivity.stopScan();
        tabActivity.startScan();
    }

    @Override
    protected void onFrontFirst() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_device;
    }

    @Override
    protected int getTitleResId() {
        return R.string.tab_item_devices_title;
    }

    @Override
    protected void initView(View rootView) {
        // Loaded first because initToolbar reads element 0 for the left label.
        deviceTypeNames = ResUtil.getStringArray(R.array.select_device_type_arr);
        initToolbar();
        findView(R.id.ivSearch).setOnClickListener(new ClickAdapter() {
            @Override
            public void onViewClick(View view) {
                refreshDeviceList();
            }
        });
        deviceRecyclerView = findView(R.id.recyclerView);
        deviceRecyclerView.setDataList(devices);
        deviceRecyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        deviceRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter must exist before setAdapter. It shares the same devices list passed to
        // setDataList above.
        initAdapter();
        deviceRecyclerView.setAdapter(deviceAdapter);
        deviceRecyclerView.setLoadingMoreEnabled(false);
        deviceRecyclerView.setPullRefreshEnabled(true);
        deviceRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                //无操作
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh clears and rescans. The spinner stops when the next device
                // passes the filters or event 228 arrives.
                resetDeviceList();
            }
        });
        nameEditText = findView(R.id.etName);
        nameEditText.addTextChangedListener(this);

        if (TextUtils.equals("foreign", "china")) {//国内版显示隐私政策
            if (!PrivacySettings.isAgreed()) {
                showPrivacyDialog();
            }
        }
    }

    /**
     * 扫描到设备后的处理
     */
    private void handleScannedDevice(MdlScanNewDevice device) {
        // The text is matched case-insensitively against the name. The address is compared with
        // the upper-cased text as it stands.
        String filterText = BleUtil.getText(nameEditText);
        if (!TextUtils.isEmpty(filterText)) {
            String deviceName = device.deviceName;
            filterText = filterText.toUpperCase();
            // A device without a name is kept only by its address.
            if (TextUtils.isEmpty(deviceName) || !deviceName.toUpperCase().contains(filterText)) {
                if (!device.deviceMac.contains(filterText)) {
                    BleLog.info("名称不符合过滤规则；设备名称:%s", deviceName);
                    return;
                }
            }

        }
        //筛选RSSI
        if (scanFilter.filterRssi && device.rssi < scanFilter.minRssi) {
            BleLog.info("RSSI不符合过滤规则");
            return;
        }
        //筛选Major和Minor和Eddystone等Flag
        byte[] scanRecord = device.scanResult;
        if (filterType == 1) {
            // Offset 11 holds the Eddystone frame type. Only UID 0x00, URL 0x10, TLM 0x20 and EID
            // 0x30 are listed, matching the bound layouts.
            int eddFrameFlag = BleUtil.toUnsigned(scanRecord[11]);
            if (eddFrameFlag != 0x00 && eddFrameFlag != 0x10 && eddFrameFlag != 0x20 && eddFrameFlag != 0x30) {
                //不是UID、URL、TLM或EID帧
                return;
            }
        } else {
            //开始筛选规则
            boolean isSatisfied = true;
            if (scanFilter.filterMajor) {
                // Big-endian from offsets 25 and 26. For example, bytes 0x01 and 0x2C give 300,
                // which passes a 100..500 range, and both ends are inclusive.
                int major = (BleUtil.toUnsigned(scanRecord[25]) << 8) | BleUtil.toUnsigned(scanRecord[26]);
                if (major > scanFilter.majorEnd || major < scanFilter.majorStart) {
                    isSatisfied = false;
                    BleLog.info("Major不符合过滤规则");
                }
            }
            if (!isSatisfied) return;

            if (scanFilter.filterMinor) {
                // Read the same way from offsets 27 and 28 and checked against the inclusive minor
                // range.
                int minor = (BleUtil.toUnsigned(scanRecord[27]) << 8) | BleUtil.toUnsigned(scanRecord[28]);
                if (minor > scanFilter.minorEnd || minor < scanFilter.minorStart) {
                    isSatisfied = false;
                    BleLog.info("Minor不符合过滤规则");
                }
            }
            if (!isSatisfied) return;
        }
        // Ends any pull-to-refresh as soon as one device passes the filters.
        deviceRecyclerView.refreshComplete();
        // The list is searched by MdlScanNewDevice equality. A match is replaced in place with the
        // fresh reading, and anything else is appended.
        int index = devices.indexOf(device);
        if (index == -1) {
            devices.add(device);
            deviceRecyclerView.notifyItemInserted(devices, 0);
        } else {
            devices.set(index, device);
            deviceRecyclerView.notifyItemChanged(index);
        }
    }

    /**
     * 更新rssi相关UI
     */
    private void updateRssiView(MdlScanNewDevice deviceBean, View itemView) {
        TextView rssiTextView = itemView.findViewById(R.id.tvRssi);
        rssiTextView.setText(deviceBean.rssi + " db");
        ImageView ivRssi = itemView.findViewById(R.id.ivRssi);
        // Shifted so that -100 maps to 0. For example, -45 gives 55, which falls in the 40..59
        // band and shows ic_rssi3. Anything at -80 or below gets ic_rssi1.
        int rssi = deviceBean.rssi + 100;
        if (rssi >= 80) {
            ivRssi.setBackgroundResource(R.drawable.ic_rssi5);
        } else if (rssi >= 60) {
            ivRssi.setBackgroundResource(R.drawable.ic_rssi4);
        } else if (rssi >= 40) {
            ivRssi.setBackgroundResource(R.drawable.ic_rssi3);
        } else if (rssi >= 20) {
            ivRssi.setBackgroundResource(R.drawable.ic_rssi2);
        } else {
            ivRssi.setBackgroundResource(R.drawable.ic_rssi1);
        }
    }

    private void bindBeaconView(ViewHelper helper, MdlScanNewDevice deviceBean, int position) {
        helper.setText(R.id.tvDeviceName, deviceBean.deviceName);
        helper.setText(R.id.tvDeviceMac, deviceBean.deviceMac);
        byte[] scanRecord = deviceBean.scanResult;
        // The battery value is the signed byte at offset 49, printed with a percent sign.
        helper.setText(R.id.tvBattery, BleUtil.format("%d%%", (scanRecord[49])));
        // Offsets 9 through 24 are the 16 UUID bytes, shown as hex. The major and minor are read
        // big-endian, as in handleScannedDevice.
        helper.setText(R.id.tvUuid, BleUtil.bytesToHex(Arrays.copyOfRange(scanRecord, 9, 25)));
        helper.setText(R.id.tvMajor, String.valueOf((BleUtil.toUnsigned(scanRecord[25]) << 8) | (BleUtil.toUnsigned(scanRecord[26]))));
        helper.setText(R.id.tvMinor, String.valueOf((BleUtil.toUnsigned(scanRecord[27]) << 8) | (BleUtil.toUnsigned(scanRecord[28]))));
        // Offsets 5 and 6 are read big-endian. For example, 0x4C and 0x00 give 0x4C00, which is
        // labelled iBeacon.
        int manuId = (BleUtil.toUnsigned(scanRecord[5]) << 8) | BleUtil.toUnsigned(scanRecord[6]);
        TextView tvType = helper.getView(R.id.tvType);
        if (manuId == 0x4C00)//Apple公司的id统一为iBeacon
            tvType.setText("iBeacon");
        else if (manuId == 0xFFFF)
            tvType.setText("Beacon");
        else
            tvType.setText("Unknown");
    }

    /**
     * 绑定EddStone数据
     */
    private void bindEddystoneView(ViewHelper helper, MdlScanNewDevice deviceBean, int position) {
        byte[] scanRecord = deviceBean.scanResult;
        int cmdFlag = BleUtil.toUnsigned(scanRecord[11]);
        switch (cmdFlag) {
            case 0x00://UID
                helper.setText(R.id.tvTypeName, "UID");
                helper.setText(R.id.tvName, BleScanHelper.getDeviceName(scanRecord));
                // The TX power at offset 12 is printed as a signed byte, so 0xEE shows as -18dbm.
                helper.setText(R.id.tvTxPower, scanRecord[12] + "dbm");
                // The namespace is the 10 bytes at 13 through 22, and the instance is the 6 bytes
                // at 23 through 28.
                helper.setText(R.id.tvIdNamespace, BleUtil.bytesToHex(Arrays.copyOfRange(scanRecord, 13, 23)));
                helper.setText(R.id.tvIdInstance, BleUtil.bytesToHex(Arrays.copyOfRange(scanRecord, 23, 29)));

                break;
            case 0x20://TLM
                helper.setText(R.id.tvTypeName, "TLM");
                helper.setText(R.id.tvName, BleScanHelper.getDeviceName(scanRecord));
                helper.setText(R.id.tvVersion, String.valueOf(BleUtil.toUnsigned(scanRecord[12])));
                // Battery millivolts, big-endian from offsets 13 and 14. For example, 0x0B and
                // 0xB8 give 3000mV.
                helper.setText(R.id.tvBattery, BleUtil.format("%dmV", ((BleUtil.toUnsigned(scanRecord[13]) << 8) | (BleUtil.toUnsigned(scanRecord[14])))));
                // The high byte stays signed, so the value is an 8.8 fixed-point number. For
                // example, 0x15 and 0x80 give 5504, and 5504 / 256 is 21.5. Likewise, 0xFF and
                // 0x80 give -128, which is -0.5.
                int temperature = (scanRecord[15] << 8) | (BleUtil.toUnsigned(scanRecord[16]));

                helper.setText(R.id.tvTemperature, ResUtil.formatString(R.string.temperature_temp, temperature/256f));
                // Offsets 17 through 20 are parsed as one hex number for the count. Offsets 21
                // through 24 are shown as raw hex.
                helper.setText(R.id.tvAdvCount, "" + Integer.parseInt(BleUtil.bytesToHex(Arrays.copyOfRange(scanRecord, 17, 21)), 16));
                helper.setText(R.id.tvTime, BleUtil.bytesToHex(Arrays.copyOfRange(scanRecord, 21, 25)));

                break;
            case 0x10://URL
                // Offset 7 drives where the URL ends: urlEnd = 7 + length. For example, a length
                // of 12 gives urlEnd 19, so the body is bytes 14 through 18 and the suffix code is
                // byte 19.
                int urlLength = BleUtil.toUnsigned(scanRecord[7]);
                helper.setText(R.id.tvTypeName, "URL");
                helper.setText(R.id.tvName, BleScanHelper.getDeviceName(scanRecord));
                helper.setText(R.id.tvTxPower, scanRecord[12] + "dbm");
                byte prefixIndex = scanRecord[13];
                // A prefix code outside the table ends binding for this row before any URL text is
                // set.
                if (prefixIndex < 0 || prefixIndex >= HTTP_PREFIXES.length)
                    return;
                String httpPrefix = HTTP_PREFIXES[prefixIndex];
                int urlEnd = 7 + urlLength;
                // Rejects lengths that would end before the body starts or read the suffix past
                // the end of the record.
                if (urlEnd < 14 || urlEnd >= scanRecord.length)
                    return;
                byte webSuffix = scanRecord[urlEnd];
                String webSuffixStr = "";
                if (webSuffix >= 0 && webSuffix < URL_SUFFIXES.length)
                    webSuffixStr = URL_SUFFIXES[webSuffix];
                String urlBody = new String(Arrays.copyOfRange(scanRecord, 14, urlEnd), StandardCharsets.UTF_8).trim();
                TextView tvUrl = helper.getView(R.id.tvUrl);

                tvUrl.setText(BleUtil.format("%s%s%s", httpPrefix, urlBody, webSuffixStr));
                tvUrl.setOnClickListener(new ClickAdapter() {
                    @Override
                    public void onViewClick(View view) {
                        // The URL is read back from the view, so the dialog shows exactly the text
                        // displayed in the row.
                        openUrl(BleUtil.getText(tvUrl));
                    }
                });
                break;
            case 0x30://EID
                helper.setText(R.id.tvTypeName, "EID");
                helper.setText(R.id.tvName, BleScanHelper.getDeviceName(scanRecord));
                helper.setText(R.id.tvTxPower, scanRecord[12] + "dbm");
                // The encrypted id is the 8 bytes at offsets 13 through 20.
                helper.setText(R.id.tvEncryptedId, BleUtil.bytesToHex(Arrays.copyOfRange(scanRecord, 13, 21)));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before the superclass runs, so callbacks it triggers, such as onVisible,
        // already find the host activity.
        tabActivity = (TabActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Eddystone screen can finish with no result (after a device type change); the link
        // it used is over all the same.
        if (resultCode != Activity.RESULT_OK && requestCode != 9000) return;
        // Any other request code that returns RESULT_OK skips the switch and only rescans.
        switch (requestCode) {
            case 5672:
                // Reached only with RESULT_OK. The filter sent out by openFilter comes back edited
                // under the same key.
                scanFilter = data.getParcelableExtra("_CONTENT");
                break;
            case 9000:
                connecting = false;
                break;
        }
        resetDeviceList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (deviceRecyclerView != null) {
            // The view reference is nulled after destroy. Event 228 and handleScannedDevice use it
            // without a null check.
            deviceRecyclerView.destroy();
            deviceRecyclerView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        tabActivity = null;
    }

    @Override
    public synchronized void onEventBusMessage(MdlEventBus eventBus) {
        super.onEventBusMessage(eventBus);
        switch (eventBus.eventType) {
            case 224://扫描到设备
                MdlScanNewDevice scanDevice = (MdlScanNewDevice) eventBus.data;
                handleScannedDevice(scanDevice);
                break;
            case 228:
                deviceRecyclerView.refreshComplete();
                break;
            case 225://连接成功后提示输入密码
            {
                BleLog.hideLoading(getActivity());
                BluetoothDevice bluetoothDevice = (BluetoothDevice) eventBus.data;
                // Events for any device other than the selected Eddystone row are ignored. The
                // loading indicator is hidden before this check either way.
                if (selectedIndex == -1) return;
                if (!TextUtils.equals(bluetoothDevice.getAddress(), devices.get(selectedIndex).deviceMac))
                    return;
                connecting = true;
                showPasswordDialog();
            }
            break;
            case 229:
            // Events 229 and 226 are handled alike. For the selected device they clear connecting,
            // so the next click may connect again, but selectedIndex is left as it is.
            case 226://连接未成功
                BluetoothDevice bluetoothDevice = (BluetoothDevice) eventBus.data;
                BleLog.hideLoading(getActivity());
                if (selectedIndex == -1) return;
                if (!TextUtils.equals(bluetoothDevice.getAddress(), devices.get(selectedIndex).deviceMac))
                    return;
                connecting = false;
                break;
            case 236: {
                VONotify notify = (VONotify) eventBus.data;
                if (selectedIndex == -1) return;
                BleLog.info("notify.address:%s 当前连接的address:%s", notify.address, devices.get(selectedIndex).deviceMac);
                // Replies from other devices are logged and dropped. Only the selected device's
                // data reaches handlePasswordResponse.
                if (!TextUtils.equals(notify.address, devices.get(selectedIndex).deviceMac)) {
                    return;
                }
                handlePasswordResponse(notify.data);
            }
            break;
        }
    }

    /**
     * 显示用户隐私政策
     */
    private void showPrivacyDialog() {
        Dialog privacyDialog = new PrivacyDialog(getContext(), new PrivacyDialog.PrivacyCallback() {
            @Override
            public void onDecline() {
                // Only the choice is stored. Nothing else in this fragment reacts to a decline.
                PrivacySettings.setAgreed(false);
            }

            @Override
            public void onAccept() {
                PrivacySettings.setAgreed(true);
            }
        });
        privacyDialog.show();
    }
}
