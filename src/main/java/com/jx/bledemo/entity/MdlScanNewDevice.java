/*
 * Carries one scanned or connected BLE device (name, MAC, RSSI, a status code and the raw scan
 * record) and passes it between components as a Parcelable. Identity rests on the MAC alone:
 * equals and hashCode ignore every other field. Sets and maps therefore treat two sightings of the
 * same MAC with different RSSI or names as one device.
 */
package com.jx.bledemo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新设备实体类，保存设备信息和扫描结果
 *
 */
public class MdlScanNewDevice implements Parcelable {
    
    public String deviceName;
    public String deviceMac;
    public int rssi;
    /**
     * Starts at 226 in every constructor shown except the Parcel one, which overwrites it with the
     * value that was written.
     */
    public int status = 226;

    // 原始扫描记录
    public byte[] scanResult;

    public MdlScanNewDevice() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MdlScanNewDevice that = (MdlScanNewDevice) o;

        // Two instances whose MAC is null count as equal, and hashCode returns 0 for them, so
        // equals and hashCode stay consistent.
        return deviceMac != null ? deviceMac.equals(that.deviceMac) : that.deviceMac == null;
    }

    @Override
    public int hashCode() {
        return deviceMac != null ? deviceMac.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; a null scanResult is written as a null
        // array, and createByteArray reads it back as null.
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceMac);
        dest.writeInt(this.rssi);
        dest.writeInt(this.status);
        dest.writeByteArray(this.scanResult);
    }
    
    /**
     * Leaves the name and scan record null; used for RSSI reports, where only the MAC and signal
     * strength are known.
     */
    public MdlScanNewDevice(String deviceMac, int rssi) {
        this.deviceMac = deviceMac;
        this.rssi = rssi;
    }

    public MdlScanNewDevice(String deviceMac, String deviceName, int rssi, byte[] scanResult) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.rssi = rssi;
        this.scanResult = scanResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MdlScanNewDevice(Parcel in) {
        this.deviceName = in.readString();
        this.deviceMac = in.readString();
        this.rssi = in.readInt();
        this.status = in.readInt();
        this.scanResult = in.createByteArray();
    }

    public static final Parcelable.Creator<MdlScanNewDevice> CREATOR = new Parcelable.Creator<MdlScanNewDevice>() {
        @Override
        public MdlScanNewDevice createFromParcel(Parcel source) {
            return new MdlScanNewDevice(source);
        }

        @Override
        public MdlScanNewDevice[] newArray(int size) {
            return new MdlScanNewDevice[size];
        }
    };
}
