/*
 * Checks the device list on the tab screen: which beacons it shows and in what order, the text,
 * range and RSSI filters, rescans by search and by pulling down, and the Eddystone frame rows with
 * their URL prompt. Rows come from AppTest's rows helper as lists of label and value strings, and
 * names pulls the value after each Name label so a whole list compares as one string. Filters
 * reach the list either through FilterActivity's result or, in filtered, by calling the device
 * fragment's onActivityResult directly with request code 5672.
 */
package com.jx.bledemo.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.jx.bledemo.AppTest;
import com.jx.bledemo.R;
import com.jx.bledemo.entity.BoScanFilter;

import org.junit.Test;

import java.util.List;

public class DeviceListTest extends AppTest {

    /**
     * For a row such as [-60 db, Type, Beacon, Name, Beacon1, ...] this takes "Beacon1". A row
     * with no Name label gives indexOf -1, so its first cell is taken. Names are joined by spaces,
     * and no rows gives "".
     */
    private static String names(List<List<String>> rows) {
        StringBuilder names = new StringBuilder();
        for (List<String> row : rows) {
            names.append(row.get(row.indexOf("Name") + 1)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void listShowsTheBeaconsAndTheTextFilterHidesTheOthers() throws Exception {
        TabActivity tabs = launchTabs();
        List<List<String>> rows = rows(tabs);
        assertEquals("Beacon1 Other iBeacon3 UID URL TLM EID", names(rows));
        assertEquals("[-60 db, Type, Beacon, Name, Beacon1, MAC, C1:00:00:00:00:01, UUID, FDA50693A4E24FB1AFCFC6EB07647825, "
                + "Major, 10001, Minor, 19641, Battery, 90%]", rows.get(0).toString());
        assertEquals("iBeacon", rows.get(2).get(2));

        ((EditText) tabs.findViewById(R.id.etName)).setText("beacon1");
        host.idleFor(1500);
        assertEquals("Beacon1", names(rows(tabs)));
        ((EditText) tabs.findViewById(R.id.etName)).setText("C1:00:00:00:00:02");
        host.idleFor(1500);
        assertEquals("Other", names(rows(tabs)));
    }

    @Test
    public void searchAndPullToRefreshScanAgain() throws Exception {
        TabActivity tabs = launchTabs();
        tabs.findViewById(R.id.ivSearch).performClick();
        assertTrue(rows(tabs).isEmpty());
        host.idleFor(1500);
        assertEquals(7, rows(tabs).size());

        RecyclerView list = tabs.findViewById(R.id.recyclerView);
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, list.getHeight(), 0));
        assertTrue(rows(tabs).isEmpty());
        host.idleFor(1500);
        assertEquals(7, rows(tabs).size());
    }

    @Test
    public void eddystoneListShowsTheFourFramesAndAUrlAsksBeforeOpening() throws Exception {
        host.world.beacon("E0:00:00:00:00:03").sensorValue = -550;
        host.world.beacon("E0:00:00:00:00:04").txPower = -4;
        TabActivity tabs = launchTabs();
        tabs.findViewById(R.id.toolbarLeft).performClick();
        shadowOf((ListView) dialog().findViewById(R.id.listView)).performItemClick(1);
        host.idleFor(1500);
        assertEquals("Eddystone", ((TextView) tabs.findViewById(R.id.toolbarLeft)).getText().toString());
        List<List<String>> rows = rows(tabs);
        assertEquals("[-60 db, Frame, UID, Name, UID, Tx power, 5dbm, Namespace, 0102030405060708090A, Instance, 112233445566]", rows.get(0).toString());
        assertEquals("[-60 db, Frame, URL, Name, URL, Tx power, 5dbm, URL, http://example.com/]", rows.get(1).toString());
        assertEquals("[-60 db, Frame, TLM, Name, TLM, Version, 0, Battery, 3080mV, Temperature, -5.50℃, Adv count, 42, Time, 00000000]", rows.get(2).toString());
        assertEquals("[-60 db, Frame, EID, Name, EID, Tx power, -4dbm, Encrypted ID, 0102030405060708]", rows.get(3).toString());
        assertEquals(4, rows.size());

        RecyclerView list = tabs.findViewById(R.id.recyclerView);
        list.getChildAt(2).findViewById(R.id.tvUrl).performClick();
        CommonDialog ask = (CommonDialog) dialog();
        assertEquals("Open http://example.com/ in the browser?", ((TextView) ask.findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(shadowOf(host.app).getNextStartedActivity() == null);
        ask.findViewById(R.id.tvRight).performClick();
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/", view.getDataString());
    }

    @Test
    public void filterScreenChecksItsRangesAndTheListObeysTheFilter() throws Exception {
        TabActivity tabs = launchTabs();
        tabs.findViewById(R.id.toolbarRight).performClick();
        Activity filter = next();
        assertTrue(filter instanceof FilterActivity);
        ((EditText) filter.findViewById(R.id.etMajorStart)).setText("300");
        ((EditText) filter.findViewById(R.id.etMajorEnd)).setText("200");
        filter.findViewById(R.id.toolbarLeft).performClick();
        assertEquals("Check the range of Major", toast());
        assertFalse(filter.isFinishing());

        filter.findViewById(R.id.ivFilterMajor).performClick();
        ((EditText) filter.findViewById(R.id.etMajorStart)).setText("100");
        ((EditText) filter.findViewById(R.id.etMajorEnd)).setText("250");
        filter.findViewById(R.id.toolbarLeft).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(tabs).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        host.idleFor(1500);
        assertEquals("Other", names(rows(tabs)));
    }

    /**
     * Bypasses FilterActivity and gives the filter straight to the fragment tagged
     * FRAGMENT_TAG_DEVICE.
     */
    private String filtered(TabActivity tabs, BoScanFilter filter) throws Exception {
        tabs.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_DEVICE")
                .onActivityResult(5672, Activity.RESULT_OK, new Intent().putExtra("_CONTENT", filter));
        host.idleFor(1500);
        return names(rows(tabs));
    }

    @Test
    public void filterBoundsAreInclusiveAndTheRssiFloorHolds() throws Exception {
        TabActivity tabs = launchTabs();
        BoScanFilter filter = new BoScanFilter();
        filter.filterMajor = true;
        filter.majorStart = 200;
        filter.majorEnd = 10001;
        assertEquals("Beacon1 Other iBeacon3", filtered(tabs, filter));
        filter.majorStart = 201;
        filter.majorEnd = 10000;
        assertEquals("", filtered(tabs, filter));

        filter.filterMajor = false;
        filter.filterMinor = true;
        filter.minorStart = 300;
        filter.minorEnd = 301;
        assertEquals("Other", filtered(tabs, filter));

        filter.filterMinor = false;
        filter.filterRssi = true;
        filter.minRssi = -80;
        assertFalse(filtered(tabs, filter).contains("Other"));
    }
}
