/*
 * Renders DeviceBean entries as ListView rows, reading from a list the caller keeps and may
 * change. getView reuses recycled rows through a ViewHolder tag and rewrites all eight views on
 * each call. The signal icon is picked from the rssi field, while the text uses getRssi(). The
 * scan record already arrives as a string, and UUID, major, minor and electricity are cut from
 * fixed character ranges of it.
 */
package com.jx.bledemo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.bledemo.R;
import com.jx.bledemo.utils.HexUtils;

import java.util.List;

/**
 * Adapter for holding devices found through scanning.
 */
public class DeviceListAdapter4 extends BaseAdapter {
    /**
     * Kept by reference; the adapter reads its live contents on each call.
     */
    private List<DeviceBean> mLeDevices;
    private LayoutInflater mInflator;
    private Activity mContext;

    public DeviceListAdapter4(Activity c, List<DeviceBean> devices) {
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
        // Returns the position as the id, so an id names a slot, not a device.
        return i;
    }

    /**
     * Per-row cache of child views filled once at inflation.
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
            // The recycled row carries its ViewHolder as its tag.
            viewHolder = (ViewHolder) view.getTag();
        }

        DeviceBean data = mLeDevices.get(position);
        viewHolder.tvDeviceName.setText(data.getName());
        // This reads the rssi field directly, while the text below uses getRssi(). Bands work on
        // the magnitude: -70 becomes 70, which falls in 65–74 and sets ic_rssi3. Every
        // non-negative magnitude matches one branch, so the icon is always reset.
        int rssi = Math.abs(data.rssi);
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
        viewHolder.tvRssi.setText(data.getRssi() + "db");
        viewHolder.tvDeviceMac.setText(data.getAddr());
        // Used as is; the offsets below count characters of this string.
        String hexString = data.getScanRecord();

        // Offsets run up to character 72. Short records empty these four views, so a recycled row
        // shows no other device's values.
        if (hexString.length() > 90) {
            // Characters 18–49 form the UUID, 50–53 the major value, 54–57 the minor value and
            // 70–71 the electricity value. The last three go through HexToInt, and electricity is
            // shown with a percent sign.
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
