/*
 * Shows scanned devices of the Device type in a ListView, one row per entry of a list kept by
 * reference. The name, address, signal and scan record are read as public fields. getView inflates
 * a row only when no recycled view is given, caches its children in a ViewHolder stored as the
 * tag, and then refills every field. Four fields come from fixed character ranges of the scan
 * record's hex text.
 */
package com.jx.bledemo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zfs.blelib.core.Device;

import com.jx.bledemo.R;
import com.jx.bledemo.utils.HexUtils;

import java.util.List;

import util.BleUtil;

/**
 * Adapter for holding devices found through scanning.
 */
public class DeviceListAdapter3 extends BaseAdapter {
    /**
     * Not copied; getCount, getItem and getView always see the list's present state.
     */
    private List<Device> mLeDevices;
    private LayoutInflater mInflator;
    private Activity mContext;

    public DeviceListAdapter3(Activity c, List<Device> devices) {
        super();
        mContext = c;
        mLeDevices = devices;
        mInflator = c.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mLeDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so they are only valid for the current ordering.
        return i;
    }

    /**
     * Holds one row's child views so later bindings skip findViewById.
     */
    class ViewHolder {
        TextView tvDeviceName;
        TextView tvDeviceMac;
        TextView tvUuid;
        TextView tvRssi;
        ImageView ivRssi;
        TextView tvMinor;
        TextView tvMajor;
        TextView tvElectricity;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_device, null);
            viewHolder = new ViewHolder();
            viewHolder.tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            viewHolder.tvDeviceMac = (TextView) view.findViewById(R.id.tv_device_mac);
            viewHolder.tvMinor = (TextView) view.findViewById(R.id.tv_minor);
            viewHolder.tvMajor = (TextView) view.findViewById(R.id.tv_major);
            viewHolder.tvRssi = (TextView) view.findViewById(R.id.tv_rssi);
            viewHolder.tvUuid = (TextView) view.findViewById(R.id.tv_uuid);
            viewHolder.tvElectricity = (TextView) view.findViewById(R.id.tv_electricity);
            viewHolder.ivRssi = (ImageView) view.findViewById(R.id.iv_rssi);
            view.setTag(viewHolder);
        } else {
            // The tag set at inflation gives back the cached views for this recycled row.
            viewHolder = (ViewHolder) view.getTag();
        }

        Device device = mLeDevices.get(position);
        viewHolder.tvDeviceName.setText(device.name);
        // The icon choice works on the absolute value. For example -80 becomes 80, which lies in
        // 75–84 and selects ic_rssi2; 49 or less gives ic_rssi5 and 85 or more gives ic_rssi1.
        // Because each non-negative value matches a branch, the previous row's icon never survives
        // reuse.
        int rssi = Math.abs(device.rssi);
        if (rssi < 50) {
            viewHolder.ivRssi.setBackgroundResource(R.mipmap.ic_rssi5);
        } else if (rssi >= 50 && rssi < 65) {
            viewHolder.ivRssi.setBackgroundResource(R.mipmap.ic_rssi4);
        } else if (rssi >= 65 && rssi < 75) {
            viewHolder.ivRssi.setBackgroundResource(R.mipmap.ic_rssi3);
        } else if (rssi >= 75 && rssi < 85) {
            viewHolder.ivRssi.setBackgroundResource(R.mipmap.ic_rssi2);
        } else if (rssi >= 85) {
            viewHolder.ivRssi.setBackgroundResource(R.mipmap.ic_rssi1);
        }
        // Shows the raw signed value with a db suffix, for example -80db.
        viewHolder.tvRssi.setText(device.rssi + "db");
        viewHolder.tvDeviceMac.setText(device.addr);
        // The slicing below counts characters of this hex text.
        String hexString = BleUtil.bytesToHex(device.scanRecord);

        // Slices reach character 72. At 90 characters or fewer the UUID, major, minor and
        // electricity views are emptied, so a recycled row shows no earlier device's text.
        if (hexString.length() > 90) {
            // The UUID is characters 18–49 (32 characters). Major is 50–53 and minor is 54–57,
            // both converted with HexToInt. Electricity is 70–71, converted the same way and
            // suffixed with a percent sign.
            viewHolder.tvUuid.setText(hexString.substring(18, 50));
            viewHolder.tvMajor.setText("" + HexUtils.HexToInt(hexString.substring(50, 54)));
            viewHolder.tvMinor.setText("" + HexUtils.HexToInt(hexString.substring(54, 58)));
            viewHolder.tvElectricity.setText(HexUtils.HexToInt(hexString.substring(70, 72)) + "%");
        } else {
            viewHolder.tvUuid.setText("");
            viewHolder.tvMajor.setText("");
            viewHolder.tvMinor.setText("");
            viewHolder.tvElectricity.setText("");
        }
        return view;
    }

}
