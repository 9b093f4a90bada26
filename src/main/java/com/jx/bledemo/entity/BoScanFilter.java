/*
 * Holds BLE scan filter settings: an RSSI floor and start and end values for major and minor, each
 * with its own on/off flag. It passes them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, with each boolean sent
 * as one byte, and CREATOR rebuilds instances through that constructor.
 */
package com.jx.bledemo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫描过滤器，BO类--（Business Object）
 *
 */

public class BoScanFilter implements Parcelable {

    public boolean filterRssi;
    /**
     * These defaults apply to new BoScanFilter(); a copy built from a Parcel takes whatever values
     * were written instead.
     */
    public int minRssi = -80;

    public boolean filterMajor;
    public int majorStart = 0;
    /**
     * The default range 0 to 0xffff (65535) spans every unsigned 16-bit value; the minor range
     * below uses the same defaults.
     */
    public int majorEnd = 0xffff;

    public boolean filterMinor;
    public int minorStart = 0;
    public int minorEnd = 0xffff;

    public BoScanFilter() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte, 1 or 0, and the reader counts any non-zero byte as true;
        // the order written here is exactly the order read back below.
        dest.writeByte((byte) (this.filterRssi ? 1 : 0));
        dest.writeInt(this.minRssi);
        dest.writeByte((byte) (this.filterMajor ? 1 : 0));
        dest.writeInt(this.majorStart);
        dest.writeInt(this.majorEnd);
        dest.writeByte((byte) (this.filterMinor ? 1 : 0));
        dest.writeInt(this.minorStart);
        dest.writeInt(this.minorEnd);
    }

    protected BoScanFilter(Parcel in) {
        this.filterRssi = in.readByte() != 0;
        this.minRssi = in.readInt();
        this.filterMajor = in.readByte() != 0;
        this.majorStart = in.readInt();
        this.majorEnd = in.readInt();
        this.filterMinor = in.readByte() != 0;
        this.minorStart = in.readInt();
        this.minorEnd = in.readInt();
    }

    public static final Creator<BoScanFilter> CREATOR = new Creator<BoScanFilter>() {
        @Override
        public BoScanFilter createFromParcel(Parcel source) {
            return new BoScanFilter(source);
        }

        @Override
        public BoScanFilter[] newArray(int size) {
            return new BoScanFilter[size];
        }
    };
}
