/*
 * Exercises the function screens reached after the password: Beacon and Eddystone setting edits, a
 * sensor read, the input checks, the result given back on leaving, and the Eddystone frame
 * switches. Edits go through AppTest's edit helper, and each is judged both by its toast and by
 * the simulated beacon in host.world, whose written list records the frames sent. The tabs field
 * keeps the list activity, so a finished function screen's result can be handed back to it with
 * receiveResult.
 */
package com.jx.bledemo.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.bledemo.AppTest;
import com.jx.bledemo.R;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.ui.tab.TabActivity;

import org.junit.Test;

import beacon.Beacon;
import bleservice.BleBaseService;

public class DeviceFunctionTest extends AppTest {

    private TabActivity tabs;

    /** From the list to the Beacon function screen of its first row, with the right password. */
    private Activity openBeaconFunction() throws Exception {
        tabs = launchTabs();
        // The first row is child 1, as in the other list tests.
        rows(tabs);
        ((RecyclerView) tabs.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        Activity detail = next();
        host.idleFor(1500);
        detail.findViewById(R.id.toolbarRight).performClick();
        enterPassword("123456");
        return next();
    }

    @Test
    public void beaconSettingsReachTheBeaconAndReadsComeBack() throws Exception {
        Activity function = openBeaconFunction();
        Beacon beacon = host.world.beacon("C1:00:00:00:00:01");
        edit(function, R.id.etMajor, "258");
        assertEquals("Edit Major succeeded", toast());
        assertEquals(258, beacon.major);

        beacon.sensorValue = 2100;
        rowButton(function.findViewById(R.id.tvTemperature)).performClick();
        host.idleFor(100);
        assertEquals("21.00℃", ((TextView) function.findViewById(R.id.tvTemperature)).getText().toString());

        // The frame count is kept so the four rejected edits below can be shown to send nothing.
        // 70000 is above 65535. 99999999999 does not even fit an int, yet it still gets the range
        // message. "xyz" is no UUID, and an empty name is refused.
        int written = host.world.written.size();
        edit(function, R.id.etMajor, "70000");
        assertEquals("The value must be within 0 ~ 65535", toast());
        edit(function, R.id.etMajor, "99999999999");
        assertEquals("The value must be within 0 ~ 65535", toast());
        edit(function, R.id.etUuid, "xyz");
        assertEquals("Invalid value", toast());
        edit(function, R.id.etName, "");
        assertEquals("The value can't be empty", toast());
        assertEquals(written, host.world.written.size());

        // A lower-case MAC is accepted, and the beacon stores it upper-case because it formats
        // each byte with %02X.
        edit(function, R.id.etDeviceMac, "c1:00:00:00:00:0a");
        assertEquals("Edit MAC succeeded", toast());
        assertEquals("C1:00:00:00:00:0A", beacon.mac);

        // Leaving must finish with RESULT_OK and a device that carries the new MAC, so the list
        // can update its row, and event 226 must be raised.
        pressBack(function);
        assertTrue(function.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(function).getResultCode());
        MdlScanNewDevice result = shadowOf(function).getResultIntent().getParcelableExtra("_CONTENT");
        assertEquals("C1:00:00:00:00:0A", result.deviceMac);
        assertTrue(events.contains(226));
    }

    @Test
    public void eddystoneConnectsOnTapAndItsSettingsReachTheBeacon() throws Exception {
        tabs = launchTabs();
        tabs.findViewById(R.id.toolbarLeft).performClick();
        shadowOf((ListView) dialog().findViewById(R.id.listView)).performItemClick(1);
        host.idleFor(1500);
        rows(tabs);
        ((RecyclerView) tabs.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        enterPassword("123456");
        Activity function = next();
        assertTrue(function instanceof DeviceFunctionOfEddystoneActivity);
        Beacon beacon = host.world.beacon("E0:00:00:00:00:02");

        edit(function, R.id.etURLContent, "abc");
        assertEquals("Edit URL_Content succeeded", toast());
        assertEquals("abc", beacon.urlBody);
        rowButton(function.findViewById(R.id.etURLPrefix)).performClick();
        shadowOf((ListView) dialog().findViewById(R.id.listView)).performItemClick(0);
        host.idleFor(100);
        assertEquals(0, beacon.urlPrefix);
        assertEquals("http://www.", ((TextView) function.findViewById(R.id.etURLPrefix)).getText().toString());
        edit(function, R.id.etTLMVersion, "xyz");
        assertEquals("Invalid value", toast());

        // A device type change finishes the screen with no result; the next tap connects again.
        ((RadioButton) function.findViewById(R.id.rbEddy)).setChecked(true);
        // The row button of the type group sends the type checked just above.
        rowButton(function.findViewById(R.id.rgDeviceType)).performClick();
        host.idleFor(100);
        assertTrue(function.isFinishing());
        // The start queued on the application is taken off so it cannot be mistaken for a later
        // one.
        shadowOf(host.app).getNextStartedActivity();
        // Robolectric does not pass a finished activity's result back by itself, so the tabs are
        // given it here. The explicit disconnect then makes sure the next tap has to connect
        // again.
        shadowOf(tabs).receiveResult(function.getIntent(), shadowOf(function).getResultCode(), shadowOf(function).getResultIntent());
        BleBaseService.instance.disconnect(beacon.mac);
        host.idleFor(1500);
        rows(tabs);
        ((RecyclerView) tabs.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        enterPassword("123456");
        assertTrue(next() instanceof DeviceFunctionOfEddystoneActivity);
    }

    @Test
    public void theLastAdvertisedFrameCannotBeSwitchedOff() throws Exception {
        Beacon beacon = host.world.beacon("E0:00:00:00:00:01");
        MdlScanNewDevice device = new MdlScanNewDevice(beacon.mac, "UID", -60, beacon.scanRecord());
        Activity function = host.launch(DeviceFunctionOfEddystoneActivity.class,
                new Intent(host.app, DeviceFunctionOfEddystoneActivity.class).putExtra("_CONTENT", device));
        function.findViewById(R.id.ivUIDAdvertise).performClick();
        function.findViewById(R.id.ivURLAdvertise).performClick();
        function.findViewById(R.id.ivTLMAdvertise).performClick();
        assertFalse(function.findViewById(R.id.ivTLMAdvertise).isSelected());
        function.findViewById(R.id.ivEIDAdvertise).performClick();
        assertEquals("At least one frame must stay on", toast());
        assertTrue(function.findViewById(R.id.ivEIDAdvertise).isSelected());
        function.findViewById(R.id.ivUIDAdvertise).performClick();
        function.findViewById(R.id.ivEIDAdvertise).performClick();
        assertFalse(function.findViewById(R.id.ivEIDAdvertise).isSelected());
    }
}
