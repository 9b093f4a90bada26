/*
 * Opens a device's detail screen from the list as a user would, then checks the sensor readout,
 * its refresh from the simulated beacon, and the password dialog that either opens the function
 * screen or disconnects. Values are set on the beacon in host.world and read back from the views
 * after an idle lets the next refresh run. The password is typed with enterPassword, and the
 * screens it opens are taken with next.
 */
package com.jx.bledemo.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.bledemo.AppTest;
import com.jx.bledemo.R;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.ui.tab.TabActivity;

import org.junit.Test;

import beacon.Beacon;
import bleservice.BleBaseService;

public class DeviceDetailTest extends AppTest {

    /** The detail screen of the list's row, as a user opens it. */
    private Activity openDetail(int row) throws Exception {
        TabActivity tabs = launchTabs();
        // The list is read first and the click goes to child row + 1, so row 0 is the
        // RecyclerView's second child.
        rows(tabs);
        ((RecyclerView) tabs.findViewById(R.id.recyclerView)).getChildAt(row + 1).performClick();
        Activity detail = next();
        host.idleFor(1500);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheSensorAndTheRightPasswordOpensTheFunctionScreen() throws Exception {
        Activity detail = openDetail(0);
        assertEquals("25.50℃", text(detail, R.id.tvTemperature));
        assertEquals("90%", text(detail, R.id.tvBattery));
        host.world.beacon("C1:00:00:00:00:01").sensorValue = 2675;
        host.idleFor(1000);
        assertEquals("26.75℃", text(detail, R.id.tvTemperature));

        detail.findViewById(R.id.toolbarRight).performClick();
        enterPassword("123456");
        assertEquals("Password right", toast());
        Activity function = next();
        assertTrue(function instanceof DeviceFunctionOfAllBeaconActivity);
        assertEquals("123456", function.getIntent().getStringExtra("_PWD"));
        assertEquals("C1:00:00:00:00:01", ((MdlScanNewDevice) function.getIntent().getParcelableExtra("_CONTENT")).deviceMac);
    }

    @Test
    public void aWrongPasswordDisconnects() throws Exception {
        Activity detail = openDetail(0);
        detail.findViewById(R.id.toolbarRight).performClick();
        enterPassword("qwerty");
        assertEquals("Invalid value", toast());
        assertTrue(dialog().isShowing());
        enterPassword("111111");
        assertEquals("Wrong password", toast());
        assertTrue(events.contains(226));
        assertTrue(BleBaseService.instance.getConnectedDevices().isEmpty());
        assertTrue(next() == null);
    }

    @Test
    public void sensorValuesReadAsTheyAreMeant() throws Exception {
        Beacon beacon = host.world.beacon("C1:00:00:00:00:01");
        beacon.sensorValue = -350;
        Activity detail = openDetail(0);
        assertEquals("-3.50℃", text(detail, R.id.tvTemperature));
        beacon.sensorType = Beacon.SENSOR_HUMIDITY;
        beacon.sensorValue = 4507;
        host.idleFor(1000);
        assertEquals("45.07%", text(detail, R.id.tvHumidity));
        beacon.sensorType = Beacon.SENSOR_PRESSURE;
        beacon.sensorValue = 10000;
        host.idleFor(1000);
        assertEquals("90000Pa", text(detail, R.id.tvAirPressure));

        MdlScanNewDevice device = new MdlScanNewDevice(beacon.mac, beacon.name, -60, beacon.scanRecord());
        Activity function = host.launch(DeviceFunctionOfAllBeaconActivity.class,
                new Intent(host.app, DeviceFunctionOfAllBeaconActivity.class).putExtra("_CONTENT", device));
        assertEquals("90000Pa", text(function, R.id.tvAirPressure));
    }
}
