/*
 * Base for the app's Robolectric tests. Before each test it resets the default EventBus and
 * BleBaseService.instance, builds a new Host and registers itself on the new bus, so every posted
 * event type is recorded in events. Subclasses drive the app through helpers that launch the
 * launcher, follow opened screens, read visible texts and list rows, and answer dialogs. Most
 * helpers idle the host afterwards, so posted work and started services have run before the
 * assertions.
 */
package com.jx.bledemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.jx.bledemo.dialogs.PwdDialog;
import com.jx.bledemo.ui.MainActivity;
import com.jx.bledemo.ui.tab.TabActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bleservice.BleBaseService;
import start.Host;

/**
 * The app from its launcher, on the host and the stand-in beacons. Robolectric keeps static state
 * from one test to the next: the bus and the service's instance start empty in each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;
    /** The types of the app's bus events, as they are posted. */
    protected final List<Integer> events = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        // The default EventBus is a static singleton, so its field is set to null by reflection;
        // the next getDefault then makes a bus with no subscribers left over from earlier tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Cleared so that no service from an earlier test can be reached through it.
        BleBaseService.instance = null;
        host = new Host();
        // Registered after the reset, so this object listens on the same bus the app will post to.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(MdlEventBus event) {
        events.add(event.eventType);
    }

    protected static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The launcher, then the tab screen it opens, with the first scan's results listed. */
    protected TabActivity launchTabs() throws Exception {
        host.launch(MainActivity.class, new Intent(host.app, MainActivity.class));
        TabActivity tabs = (TabActivity) host.follow();
        // 1.5 s on the clock lets the first scan's results arrive and be listed.
        host.idleFor(1500);
        return tabs;
    }

    protected Activity next() throws Exception {
        return host.follow();
    }

    /** The text of every visible TextView under view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Unlike the printing in Start, empty texts are kept, so the positions in the list follow
        // the visible TextViews.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The rows of the device list, header row left out. */
    protected static List<List<String>> rows(FragmentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measured and laid out at 480 by 20000 px so that the RecyclerView attaches a child view
        // for every row; it has no children until it is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<List<String>> rows = new ArrayList<>();
        // Starts at 1 to leave out the header child at 0.
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the password dialog and waits for the beacon's reply. */
    protected void enterPassword(String password) throws Exception {
        // Waits because the dialog only appears once the connection work done on other threads
        // comes back.
        host.waitFor(() -> dialog() instanceof PwdDialog && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.etInput)).setText(password);
        dialog().findViewById(R.id.tvRight).performClick();
        // 100 ms on the clock lets the beacon's reply to the written frame come back before the
        // test checks.
        host.idleFor(100);
    }

    /** Types into a field and presses the button of its row. */
    protected void edit(Activity activity, int fieldId, String text) throws Exception {
        EditText field = activity.findViewById(fieldId);
        field.setText(text);
        rowButton(field).performClick();
        host.idleFor(100);
    }

    protected static View rowButton(View field) {
        ViewGroup row = (ViewGroup) field.getParent();
        // Takes the row's last child as its button, so each editable field's parent must end with
        // that button.
        return row.getChildAt(row.getChildCount() - 1);
    }
}
