/*
 * Shows a bottom-anchored dialog with two non-cyclic wheels, each filled from a string array and
 * opened at a given index. onCreate places the window at the bottom across the full width, sets
 * the dialog_temperature_limit layout and then calls initViews, which checks both arrays and
 * configures each wheel through setupWheel. setupWheel sizes a wheel to a third of the screen
 * height, gives it an ArrayWheelAdapter using the wheel_item row layout, and refreshes it on every
 * scroll.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import util.BleUtil;

import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

import wheeladapter.ArrayWheelAdapter;
import wheeladapter.WheelAdapter;

import wheellistener.OnWheelChangedListener;
import wheellistener.OnWheelScrollListener;

import com.briravio.guoguo.babylib.R;

public class TemperatureLimitDialog extends AlertDialog implements View.OnClickListener {

    private String title;
    /**
     * Stored as a Context but cast to Activity in setupWheel, so the dialog must be built with an
     * Activity.
     */
    private Context context;

    private WheelView firstWheel;
    private String[] firstItems;
    private int firstIndex;

    private WheelView secondWheel;
    private String[] secondItems;
    private int secondIndex;

    protected TemperatureLimitDialog(Context context, String title, String[] firstItems, int firstIndex,
                                     String[] secondItems, int secondIndex) {
        super(context);
        this.context = context;
        this.title = title;
        this.firstItems = firstItems;
        this.firstIndex = firstIndex;
        this.secondItems = secondItems;
        this.secondIndex = secondIndex;
    }

    private void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);

        // A null array in either wheel makes initViews, and so onCreate, throw
        // IllegalArgumentException.
        if (firstItems == null || secondItems == null) {
            throw new IllegalArgumentException("------滑动方法参数异常-----");
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        firstWheel = findViewById(R.id.wheelFirst);
        setupWheel(firstWheel,firstItems,firstIndex);
        secondWheel = findViewById(R.id.wheelSecond);
        setupWheel(secondWheel,secondItems,secondIndex);
    }

    private void setupWheel(final WheelView wheelView, String[] items, int index) {
        // Height comes from the Activity's display metrics; on a 1920-pixel-high screen each wheel
        // gets 1920 / 3 = 640 pixels.
        DisplayMetrics metrics = BleUtil.getDisplayMetrics((Activity) context);
        wheelView.setHeight(metrics.heightPixels / 3);
        // The cast assumes the wheel's parent is a LinearLayout; both the wheel's own height and
        // its layout params get the same value.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wheelView.getLayoutParams();
        lp.height = metrics.heightPixels / 3;
        wheelView.setLayoutParams(lp);

        WheelAdapter wheelAdapter = new ArrayWheelAdapter(context, items);
        wheelAdapter.setItemResource(R.layout.wheel_item);
        wheelView.setViewAdapter(wheelAdapter);

        wheelView.addScrollListener(new OnWheelScrollListener() {
            @Override
            public void onScrolled(WheelView wheel, int oldValue, int newValue) {
                // Each scroll callback calls refresh(true) on the wheel that scrolled.
                wheel.refresh(true);
            }
        });
        wheelView.addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChangeStarted(WheelView wheel) {
            }

            @Override
            public void onChangeFinished(WheelView wheel) {
            }
        });

        wheelView.setCyclic(false);
        // Set after the adapter and cyclic mode, so the index is applied against the wheel's own
        // items.
        wheelView.setCurrentItem(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 20 raw pixels, not dp, of padding on each side of the decor view.
        win.getDecorView().setPadding(20, 0, 20, 0);
        // Stretches the window across the screen width while its height follows the content.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_temperature_limit);

        initViews();
    }

    @Override
    public void onClick(View v) {

    }
}
