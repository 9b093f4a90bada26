/*
 * Exercises library pieces on their own: the text-entry screen, the two dialog kinds and the
 * recycler adapter, each checked through the views, toasts and results Robolectric records. calls
 * collects callback names in the order they fire, so an assertion checks both which callbacks ran
 * and their order.
 */
package com.briravio.guoguo.babylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.ViewHelper;
import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.GifDialog;
import com.briravio.guoguo.babylib.ui.SetContentActivity;
import com.jx.bledemo.AppTest;
import com.jx.bledemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryTest extends AppTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private SetContentActivity openSetContent() throws Exception {
        // The extras prefill the title, label and content; _HANDLE_POSITION is expected back
        // unchanged in the result intent.
        Intent intent = new Intent(host.app, SetContentActivity.class).putExtra("_TITLE", "Name")
                .putExtra("_LABEL", "Device name").putExtra("_CONTENT", "Beacon1").putExtra("_HANDLE_POSITION", 3);
        return host.launch(SetContentActivity.class, intent);
    }

    @Test
    public void setContentReturnsTheTextAndKeepsTheScreenWhenEmpty() throws Exception {
        SetContentActivity page = openSetContent();
        assertTrue(screen(page).containsAll(Arrays.asList("Name", "Device name", "Beacon1", "Confirm")));
        ((EditText) page.findViewById(R.id.content)).setText("");
        page.findViewById(R.id.action).performClick();
        // An empty field gives a toast and leaves the screen open.
        assertEquals("The content can't be empty", toast());
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.content)).setText("Hall");
        page.findViewById(R.id.action).performClick();
        // With text present the screen finishes with RESULT_OK, returning the typed text and the
        // position 3 it was given.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Hall", shadowOf(page).getResultIntent().getStringExtra("_CONTENT"));
        assertEquals(3, shadowOf(page).getResultIntent().getIntExtra("_HANDLE_POSITION", -1));

        SetContentActivity back = openSetContent();
        // A fresh instance is opened so that the earlier result plays no part; clicking the
        // subtitle finishes it as well.
        back.findViewById(R.id.subtitle).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void dialogButtonsReachTheCallbackAndAnEmptyTitleHidesItsRow() throws Exception {
        // The activity only serves as the dialogs' context; the empty intent leaves its extras
        // unset.
        Activity activity = Robolectric.buildActivity(SetContentActivity.class, new Intent()).setup().get();
        CommonDialog common = new CommonDialog(activity, "", "Open it?", new CommonDialog.DialogCallback() {
            @Override public void onConfirm() {calls.add("confirm");}
            @Override public void onOtherClick() {calls.add("other");}
            @Override public boolean shouldDismiss() {return true;}
        });
        common.show();
        assertEquals(View.GONE, common.findViewById(R.id.tvTitle).getVisibility());
        assertEquals("Open it?", ((TextView) common.findViewById(R.id.tvMessage)).getText().toString());
        // tvRight calls onOtherClick and keeps the dialog open; tvLeft calls onConfirm and, with
        // shouldDismiss true, closes it, which gives the order other then confirm.
        common.findViewById(R.id.tvRight).performClick();
        assertTrue(common.isShowing());
        common.findViewById(R.id.tvLeft).performClick();
        assertFalse(common.isShowing());

        // A null message hides the message view, while the title is shown.
        GifDialog gif = new GifDialog(activity, "Scanning", null, new GifDialog.GifCallback() {
            @Override public void onLeftClick() {calls.add("left");}
            @Override public void onRightClick() {calls.add("right");}
        });
        gif.show();
        assertEquals(View.GONE, gif.findViewById(R.id.tvMessage).getVisibility());
        assertEquals("Scanning", ((TextView) gif.findViewById(R.id.tvTitle)).getText().toString());
        // Left and right buttons reach their callbacks in click order, after the two from the
        // common dialog.
        gif.findViewById(R.id.btnLeft).performClick();
        gif.findViewById(R.id.btnRight).performClick();
        assertEquals(Arrays.asList("other", "confirm", "left", "right"), calls);
    }

    @Test
    public void theRowLayoutFollowsTheViewType() throws Exception {
        Activity activity = Robolectric.buildActivity(SetContentActivity.class, new Intent()).setup().get();
        List<String> items = Arrays.asList("beacon", "url");
        // The view type returned is a layout id: the base layout by default and the URL layout for
        // the url item, so each row inflates the layout its type names.
        MyRecyclerAdapter<String> adapter = new MyRecyclerAdapter<String>(activity, R.layout._item_fragment_tab_item_device_beacon, items) {
            @Override
            public int getViewType(String item, int position) {
                return item.equals("url") ? R.layout._item_fragment_tab_item_device_eddystone_url : super.getViewType(item, position);
            }

            @Override
            public void bindView(ViewHelper helper, Object item, int position) {
                calls.add(position + ":" + item);
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        // Holders are made directly, without attaching the adapter to a RecyclerView, so only the
        // adapter's own logic is exercised.
        RecyclerView.ViewHolder beacon = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        RecyclerView.ViewHolder url = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        assertTrue(beacon.itemView.findViewById(R.id.tvMajor) != null);
        assertTrue(url.itemView.findViewById(R.id.tvUrl) != null);
        assertTrue(url.itemView.findViewById(R.id.tvMajor) == null);
        // Binding hands bindView the item and its position, recorded as 1:url.
        adapter.onBindViewHolder(url, 1);
        assertEquals(Arrays.asList("1:url"), calls);
    }
}
