/*
 * Fills a ListView with scanned BLE devices, one row per entry of the list passed in. The list is
 * kept by reference, so getCount, getItem and getView read whatever it holds at call time. getView
 * builds a row once and caches its child views in a ViewHolder kept as the row's tag. On every
 * call it rewrites the name, MAC, a signal icon and text, and four fields cut from fixed offsets
 * of the hex text of the scan record.
 */
package com.jx.bledemo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.jx.bledemo.R;
import com.jx.bledemo.utils.HexUtils;

import java.util.List;

import util.BleUtil;

/**
 * Adapter for holding devices found through scanning.
 */
public class DeviceListAdapter2 extends BaseAdapter {
    /**
     * Held by reference, not copied; every count and lookup reads its current contents.
     */
    private List<BleDevice> mLeDevices;
    private LayoutInflater mInflator;
    private Activity mContext;

    public DeviceListAdapter2(Activity c, List<BleDevice> devices) {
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
        // The row id is the position itself, so it does not follow a device when the list is
        // reordered.
        return i;
    }

    /**
     * Child views of one inflated row, looked up once so findViewById runs only when a row is
     * first created.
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
            // A recycled row already carries the ViewHolder attached when it was inflated.
            viewHolder = (ViewHolder) view.getTag();
        }

        BleDevice device = mLeDevices.get(position);
        viewHolder.tvDeviceName.setText(device.getName());
        // Thresholds use the magnitude. For example -62 becomes 62, which falls in 50–64 and picks
        // ic_rssi4; below 50 picks ic_rssi5, 65–74 ic_rssi3, 75–84 ic_rssi2, and 85 and up
        // ic_rssi1. Every non-negative value meets one branch, so a recycled row's icon is always
        // replaced.
        int rssi = Math.abs(device.getRssi());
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
        // The text keeps the sign, for example -62db.
        viewHolder.tvRssi.setText(device.getRssi() + "db");
        viewHolder.tvDeviceMac.setText(device.getMac());
        // The character offsets below index into this hex text, not into the raw byte array.
        String hexString = BleUtil.bytesToHex(device.getScanRecord());

        // The deepest slice ends at character 72. Strings of 90 characters or fewer empty these
        // four fields, so a recycled row keeps nothing of the device it showed before.
        if (hexString.length() > 90) {
            // Characters 18–49 give a 32-character UUID, 50–53 the major value and 54–57 the minor
            // value. Characters 70–71 give the electricity value, shown with a percent sign;
            // major, minor and electricity each pass through HexToInt.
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
