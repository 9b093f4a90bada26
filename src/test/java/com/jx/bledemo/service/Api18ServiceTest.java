/*
 * Checks BleBaseService and BleScanHelper by the event types and payloads they post on the bus.
 * Each test launches the tabs so that the service is running and scanning, then feeds it scans,
 * connects, writes or waits on the host's clock. data records each payload, and the test reads a
 * payload at the index where its type sits in events. Tests cover short scan records being
 * dropped, replies to frames, the one-at-a-time write queue, writes dropped or refused, the
 * connect timeout and the scan stopping on its own.
 */
package com.jx.bledemo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.jx.bledemo.AppTest;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.entity.VONotify;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ble.BleScanHelper;
import bleservice.BleBaseService;
import util.BleUtil;

public class Api18ServiceTest extends AppTest {
    private static final String MAC = "C1:00:00:00:00:01";
    /**
     * Filled by a second subscriber method on the same object, one payload per posted event.
     */
    private final List<Object> data = new ArrayList<>();

    @Subscribe
    public void onData(MdlEventBus event) {
        data.add(event.data);
    }

    private void connect() throws Exception {
        launchTabs();
        BleBaseService.instance.connect(MAC);
        // Event 225 is what the tests wait for before they write.
        assertTrue(host.waitFor(() -> events.contains(225)));
    }

    private VONotify lastNotify() {
        // Searches from the end so the newest notify is returned; gives null if none has come.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i) instanceof VONotify) {
                return (VONotify) data.get(i);
            }
        }
        return null;
    }

    @Test
    public void scanRecordsReachTheScreensAs224AndShortOnesAreDropped() throws Exception {
        launchTabs();
        // The payload at the index of the first 224 event belongs to the first beacon scanned.
        MdlScanNewDevice device = (MdlScanNewDevice) data.get(events.indexOf(224));
        assertEquals(MAC, device.deviceMac);
        assertEquals("Beacon1", device.deviceName);
        assertArrayEquals(host.world.beacon(MAC).scanRecord(), device.scanResult);

        // The callback the service registered with the shadow scanner; results handed to it go
        // straight into the service.
        ScanCallback scan = shadowOf(((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        android.bluetooth.BluetoothDevice other = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice("D0:00:00:00:00:01");
        events.clear();
        // A 56-byte record gives no 224 and a 57-byte one does, so 57 bytes is the shortest record
        // passed on.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(other, ScanRecord.parseFromBytes(new byte[56]), -50, 0));
        assertFalse(events.contains(224));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(other, ScanRecord.parseFromBytes(new byte[57]), -50, 0));
        assertTrue(events.contains(224));
    }

    @Test
    public void aFrameWrittenComesBackAs236WithTheBeaconsReply() throws Exception {
        connect();
        BleScanHelper.sendCommand("F300F3", BleUtil.pwdToBytes("123456"), MAC);
        // The write reaches the world at once, framed with the password bytes; the reply only
        // shows up once idle has run the main thread.
        assertEquals("F300F306123456000000", BleUtil.bytesToHex(host.world.written.get(0)));
        host.idle();
        assertEquals(MAC, lastNotify().address);
        assertEquals("F300F300", BleUtil.bytesToHex(lastNotify().data));

        // read sends the command with no payload, and its reply comes back as a notify as well.
        BleScanHelper.read("F316F3", MAC);
        host.idle();
        assertEquals("F316F3015A", BleUtil.bytesToHex(lastNotify().data));
    }

    @Test
    public void aWriteWaitsForTheReplyToTheOneInFlight() throws Exception {
        connect();
        BleScanHelper.sendCommand("F300F3", BleUtil.pwdToBytes("123456"), MAC);
        BleScanHelper.sendCommand("F303F3", new byte[]{0, 7}, MAC);
        // The second write waits until the reply to the first has been handled in idle; then it
        // goes out and sets major to 7.
        assertEquals(1, host.world.written.size());
        host.idle();
        assertEquals(2, host.world.written.size());
        assertEquals(7, host.world.beacon(MAC).major);
        assertTrue(events.contains(250));
    }

    @Test
    public void aWriteBeforeTheLinkIsReadyIsDroppedAndARefusedOneFreesTheQueue() throws Exception {
        launchTabs();
        BleBaseService.instance.connect(MAC);
        // Sent before event 225, this write is dropped rather than kept, so nothing has been
        // written when the link is ready.
        BleScanHelper.sendCommand("F303F3", new byte[]{0, 5}, MAC);
        assertTrue(host.waitFor(() -> events.contains(225)));
        assertTrue(host.world.written.isEmpty());

        android.bluetooth.BluetoothGatt gatt = shadowOf(((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        // A non-zero write result makes the write refused and posts 252; the next write still goes
        // out, so the refusal freed the queue and only the major 7 frame was written.
        shadowOf(gatt).setWriteCharacteristicResult(1);
        BleScanHelper.sendCommand("F303F3", new byte[]{0, 6}, MAC);
        assertTrue(events.contains(252));
        shadowOf(gatt).setWriteCharacteristicResult(0);
        BleScanHelper.sendCommand("F303F3", new byte[]{0, 7}, MAC);
        host.idle();
        assertEquals(1, host.world.written.size());
        assertEquals("F303F3020007", BleUtil.bytesToHex(host.world.written.get(0)));
    }

    @Test
    public void aConnectWithNoAnswerTimesOutAfter20Seconds() throws Exception {
        launchTabs();
        // An address with no beacon never answers; 229 must be absent at 19 s and present at 20 s.
        BleBaseService.instance.connect("D0:00:00:00:00:09");
        host.idleFor(19000);
        assertFalse(events.contains(229));
        host.idleFor(1000);
        assertTrue(events.contains(229));
    }

    @Test
    public void theScanStopsByItselfAfterFiveMinutes() throws Exception {
        launchTabs();
        assertTrue(BleBaseService.instance.isScanning);
        // 298 s, then 2 s more, on top of the 1.5 s in launchTabs, place the stop between the two
        // checks; at that point 228 is posted and isScanning turns false.
        host.idleFor(298000);
        assertFalse(events.contains(228));
        host.idleFor(2000);
        assertTrue(events.contains(228));
        assertFalse(BleBaseService.instance.isScanning);
    }
}
