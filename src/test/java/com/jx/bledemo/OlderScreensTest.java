/*
 * Drives the older screens against the host's beacon world: MainActivity3's scan list and its
 * filters, row recycling in DeviceListAdapter3, the scan ending with the screen, the
 * password-gated connection and FunctionActivity's settings. Each test launches the list and waits
 * 1.5 s for the scan to fill it. Tapping a row opens an InputDialog, and only the right password
 * opens the function screen. Its edits send frames, which the world records in written and applies
 * to its beacon.
 */
package com.jx.bledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jx.bledemo.adapter.DeviceListAdapter3;
import com.jx.bledemo.dialog.InputDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import beacon.Beacon;
import util.BleUtil;

public class OlderScreensTest extends AppTest {

    private MainActivity3 launchList() throws Exception {
        MainActivity3 list = host.launch(MainActivity3.class, new Intent(host.app, MainActivity3.class));
        host.idleFor(1500);
        return list;
    }

    /**
     * Reads the adapter's items rather than the ListView's child views, so rows that were never
     * laid out still count.
     */
    private static List<String> names(MainActivity3 list) {
        ListView view = list.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add(((cn.zfs.blelib.core.Device) view.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private void answerPassword(String password) throws Exception {
        host.waitFor(() -> dialog() instanceof InputDialog && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.et_imput_content)).setText(password);
        dialog().findViewById(R.id.tv_imput_sure).performClick();
        host.idleFor(100);
    }

    @Test
    public void listShowsTheBeaconsAndTheNameAndRssiFiltersKeepOneOut() throws Exception {
        MainActivity3 list = launchList();
        assertEquals("[Beacon1, Other, iBeacon3, UID, URL, TLM, EID]", names(list).toString());

        ((EditText) list.findViewById(R.id.et_device_name)).setText("Beacon");
        list.findViewById(R.id.iv_refresh).performClick();
        host.idleFor(1500);
        // The name filter keeps names that contain the text: iBeacon3 contains Beacon without
        // starting with it, and Other is left out.
        assertEquals("[Beacon1, iBeacon3]", names(list).toString());

        ((EditText) list.findViewById(R.id.et_device_name)).setText("");
        SeekBar rssi = list.findViewById(R.id.sb_rssi);
        rssi.setProgress(30);
        // setProgress alone never calls onStopTrackingTouch, so the listener is called by hand to
        // make the RSSI setting take effect.
        shadowOf(rssi).getOnSeekBarChangeListener().onStopTrackingTouch(rssi);
        list.findViewById(R.id.iv_refresh).performClick();
        host.idleFor(1500);
        // With progress 30 the filter drops Other and keeps Beacon1.
        assertFalse(names(list).contains("Other"));
        assertTrue(names(list).contains("Beacon1"));
    }

    @Test
    public void aRecycledRowOfAShortRecordKeepsNoValueOfTheDeviceBefore() throws Exception {
        MainActivity3 list = launchList();
        ListView view = list.findViewById(R.id.listview);
        cn.zfs.blelib.core.Device shortRecord = new cn.zfs.blelib.core.Device();
        shortRecord.name = "Short";
        shortRecord.addr = "C1:00:00:00:00:09";
        // A 30-byte all-zero record, short enough that the row's UUID, major and battery fields
        // have nothing to show.
        shortRecord.scanRecord = new byte[30];
        List<cn.zfs.blelib.core.Device> devices = new ArrayList<>();
        devices.add((cn.zfs.blelib.core.Device) view.getAdapter().getItem(0));
        devices.add(shortRecord);
        DeviceListAdapter3 adapter = new DeviceListAdapter3(list, devices);
        // A null convertView makes a new row; the same row is then passed back for the short
        // device, as a ListView would recycle it.
        View row = adapter.getView(0, null, view);
        assertEquals("10001", ((TextView) row.findViewById(R.id.tv_major)).getText().toString());
        adapter.getView(1, row, view);
        assertEquals("Short", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        // Each field the short record can't supply must be emptied instead of keeping values such
        // as 10001 from the first device.
        assertEquals("", ((TextView) row.findViewById(R.id.tv_uuid)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_major)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_electricity)).getText().toString());
    }

    @Test
    public void aClosedListGetsNoMoreScanResults() throws Exception {
        // Built without Host.launch so that the controller is kept for pausing, stopping and
        // destroying the screen.
        ActivityController<MainActivity3> controller = Robolectric.buildActivity(MainActivity3.class).setup();
        host.idleFor(1500);
        MainActivity3 list = controller.get();
        assertEquals(7, names(list).size());
        // Refresh just before destroy means a scan was running; after 25 s on the clock the closed
        // screen's list is still empty, so no result reached it after destroy.
        list.findViewById(R.id.iv_refresh).performClick();
        controller.pause().stop().destroy();
        host.idleFor(25000);
        assertTrue(names(list).isEmpty());
    }

    @Test
    public void tapConnectsAndTheRightPasswordOpensTheFunctionScreen() throws Exception {
        MainActivity3 list = launchList();
        // Tapping the first row, Beacon1, starts the connection and brings up the password dialog.
        shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
        answerPassword("999999");
        // A wrong password opens no screen, and the dialog must show again for the second answer.
        assertTrue(next() == null);
        answerPassword("123456");
        Activity function = next();
        assertTrue(function instanceof FunctionActivity);
        assertEquals("C1:00:00:00:00:01", function.getIntent().getStringExtra("mac"));
        assertEquals("Beacon1", function.getIntent().getStringExtra("name"));
        assertEquals("123456", function.getIntent().getStringExtra("pwd"));
        // The broadcast extra is the hex of the beacon's whole scan record.
        assertEquals(BleUtil.bytesToHex(host.world.beacon("C1:00:00:00:00:01").scanRecord()), function.getIntent().getStringExtra("broadcast"));
    }

    @Test
    public void functionScreenSendsASettingAndRefusesBadOnes() throws Exception {
        MainActivity3 list = launchList();
        shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
        answerPassword("123456");
        Activity function = next();
        Beacon beacon = host.world.beacon("C1:00:00:00:00:01");
        // The major field starts out with the beacon's current major, 10001.
        assertEquals("10001", ((EditText) function.findViewById(R.id.et_set_major)).getText().toString());

        edit(function, R.id.et_set_major, "300");
        // The last frame written carries the new major, and the world applies it to the beacon.
        assertEquals("F303F302012C", BleUtil.bytesToHex(host.world.written.get(host.world.written.size() - 1)));
        assertEquals(300, beacon.major);

        // Each bad input below must give its toast and write nothing, checked by the unchanged
        // count: an empty minor, 65536, an eleven-digit number beyond int range for major and for
        // minor, Chinese characters in the name, and non-hex password characters.
        int written = host.world.written.size();
        edit(function, R.id.et_set_minor, "");
        assertEquals("Minor内容不能为空", toast());
        edit(function, R.id.et_set_major, "65536");
        assertEquals("不能超过65535", toast());
        edit(function, R.id.et_set_major, "99999999999");
        assertEquals("不能超过65535", toast());
        edit(function, R.id.et_set_minor, "99999999999");
        assertEquals("不能超过65535", toast());
        edit(function, R.id.et_set_name, "信标");
        assertEquals("不能输入中文", toast());
        edit(function, R.id.et_set_pwd, "qwerty");
        assertEquals("只能输入十六进制字符", toast());
        assertEquals(written, host.world.written.size());

        // After the broadcast field has been sent, a later major edit is refused with a toast,
        // nothing is written and major stays 300.
        edit(function, R.id.et_broadcast, "0201");
        written = host.world.written.size();
        edit(function, R.id.et_set_major, "400");
        assertEquals("修改广播信息后,不能与该功能同时修改", toast());
        assertEquals(written, host.world.written.size());
        assertEquals(300, beacon.major);
    }
}
