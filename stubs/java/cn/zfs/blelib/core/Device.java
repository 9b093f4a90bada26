/*
 * Stand-in for blelib (cn.zfs.blelib), which no registry here serves: a device found by a scan,
 * equal to another by its address.
 */
package cn.zfs.blelib.core;

public class Device {
    public String name;
    public String addr;
    public int rssi;
    public byte[] scanRecord;

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && addr.equals(((Device) o).addr);
    }

    @Override
    public int hashCode() {
        return addr.hashCode();
    }
}
