/*
 * Drives the tab screen through Robolectric to check the BLE service it starts, tab switching,
 * recreation, leaving by the back key and the handling of Bluetooth state broadcasts. Every test
 * starts the tabs through AppTest's helpers, then reads the service through the static
 * BleBaseService.instance, which the tests expect to be set once the tabs are up. Time moves only
 * through host.idle and host.idleFor, so each assertion sits after the idle that lets the posted
 * work it depends on run.
 */
package com.jx.bledemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.jx.bledemo.AppTest;
import com.jx.bledemo.R;
import com.jx.bledemo.ui.about.ServiceAgreementActivity;
import com.jx.bledemo.ui.tab.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import bleservice.BleBaseService;

public class TabActivityTest extends AppTest {

    @Test
    public void startOpensTheTabsAndTheServiceAndTheTabsSwitch() throws Exception {
        TabActivity tabs = launchTabs();
        assertNotNull(BleBaseService.instance);
        assertNotNull(shadowOf(BleBaseService.instance).getLastForegroundNotification());
        assertTrue(BleBaseService.instance.isScanning);
        assertTrue(screen(tabs).contains("Beacon1"));

        tabs.findViewById(R.id.rbMine).performClick();
        host.idle();
        assertTrue(screen(tabs).contains("V1.0.0"));
        assertFalse(screen(tabs).contains("Beacon1"));
        tabs.findViewById(R.id.rbDevices).performClick();
        // The 1500 ms idle is the same wait the other tests give a scan before rows reads the
        // list.
        host.idleFor(1500);
        assertTrue(rows(tabs).toString().contains("Beacon1"));
    }

    @Test
    public void recreatedTabsHoldOneDeviceListThatScans() throws Exception {
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        host.idle();
        controller.get().findViewById(R.id.rbMine).performClick();
        controller.get().findViewById(R.id.rbDevices).performClick();
        host.idle();
        controller.recreate();
        host.idleFor(1500);
        // controller.get() is read again after recreate because recreate puts a new activity
        // instance behind the controller.
        TabActivity tabs = controller.get();
        assertEquals(1, tabs.getSupportFragmentManager().getFragments().size());
        assertTrue(rows(tabs).toString().contains("Beacon1"));
    }

    @Test
    public void withLocationOffTheScanStillStartsOnApi31AndLater() throws Exception {
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TabActivity tabs = launchTabs();
        assertTrue(BleBaseService.instance.isScanning);
        assertTrue(shadowOf(tabs).getNextStartedActivity() == null);
        assertTrue(screen(tabs).contains("Beacon1"));
    }

    @Test
    public void aboutOpensTheServiceAgreement() throws Exception {
        TabActivity tabs = launchTabs();
        tabs.findViewById(R.id.rbMine).performClick();
        host.idle();
        assertTrue(tabs.findViewById(R.id.tvServiceAgreement).getWidth() > 0);
        tabs.findViewById(R.id.tvServiceAgreement).performClick();
        Activity page = next();
        assertTrue(page instanceof ServiceAgreementActivity);
        assertTrue(page.findViewById(R.id.tvAgreement).getWidth() > 0);
        assertTrue(((TextView) page.findViewById(R.id.tvAgreement)).getText().toString().startsWith("Service agreement"));
    }

    @Test
    public void backTwiceLeavesOnceAndTheWarningExpires() throws Exception {
        TabActivity tabs = launchTabs();
        pressBack(tabs);
        assertEquals("Press back again to leave", toast());
        assertTrue(shadowOf(host.app).getNextStartedActivity() == null);
        host.idleFor(2100);
        pressBack(tabs);
        assertTrue(shadowOf(host.app).getNextStartedActivity() == null);
        pressBack(tabs);
        Intent home = shadowOf(host.app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(BleBaseService.instance.isScanning);
    }

    @Test
    public void bluetoothOffShowsANoticeAndOnRestartsTheService() throws Exception {
        TabActivity tabs = launchTabs();
        ShadowBluetoothAdapter adapter = shadowOf(((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        adapter.setBleScanAlwaysAvailable(false);
        adapter.setEnabled(false);
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        host.idle();
        assertEquals("Bluetooth is off", toast());
        host.idleFor(300000);
        adapter.setEnabled(true);
        // Events are cleared first so that 227 can only come from the STATE_ON handling and not
        // from the launch.
        events.clear();
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        host.idle();
        assertTrue(events.contains(227));
    }
}
