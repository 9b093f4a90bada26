/*
 * Stand-in for blelib (cn.zfs.blelib), which no registry here serves: what a scan reports.
 */
package cn.zfs.blelib.callback;

import cn.zfs.blelib.core.Device;

public interface ScanListener {
    void onScanStart();

    void onScanStop();

    void onScanResult(Device device);

    void onScanError(int errorCode, String errorMsg);
}
