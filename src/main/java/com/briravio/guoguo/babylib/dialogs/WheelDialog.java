/*
 * Shows a bottom-anchored dialog with one non-cyclic wheel listing a string array, opened at
 * currentIndex. onCreate positions the full-width window at the bottom, sets the dialog_wheel
 * layout and calls initViews, which rejects a null array, sets the title, sizes the wheel to a
 * third of the screen height and hands it to setupWheel. setupWheel attaches an ArrayWheelAdapter
 * with the wheel_item row layout and refreshes the wheel on each scroll.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import util.BleUtil;

import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

import wheeladapter.ArrayWheelAdapter;
import wheeladapter.WheelAdapter;

import wheellistener.OnWheelChangedListener;
import wheellistener.OnWheelScrollListener;

import com.briravio.guoguo.babylib.R;

public class WheelDialog extends AlertDialog implements View.OnClickListener {

  private String title;
  private String[] items;
  /**
   * Cast to Activity in initViews, so the dialog must be created with an Activity context.
   */
  private Context context;
  private int currentIndex;
  private WheelView wheel;

  protected WheelDialog(Context context, String title, String[] items, int currentIndex) {
    super(context);
    this.context = context;
    this.title = title;
    this.items = items;
    this.currentIndex = currentIndex;
  }

  private void initViews() {
    findViewById(R.id.btnLeft).setOnClickListener(this);
    findViewById(R.id.btnRight).setOnClickListener(this);

    // A null array makes initViews, and so onCreate, throw IllegalArgumentException.
    if (items == null) {
      throw new IllegalArgumentException("------滑动方法参数异常-----");
    }

    TextView tvTitle = findViewById(R.id.tvTitle);
    tvTitle.setText(title);

    wheel = findViewById(R.id.wheel);
    DisplayMetrics metrics = BleUtil.getDisplayMetrics((Activity) context);
    // Only setHeight is called, without changing the layout params; on an 1800-pixel-high screen
    // the wheel gets 1800 / 3 = 600 pixels.
    wheel.setHeight(metrics.heightPixels / 3);
    setupWheel(wheel,items);
  }


  private void setupWheel(final WheelView wheelView, String[] items) {
    WheelAdapter wheelAdapter = new ArrayWheelAdapter(context, items);
    wheelAdapter.setItemResource(R.layout.wheel_item);
    wheelView.setViewAdapter(wheelAdapter);

    wheelView.addScrollListener(new OnWheelScrollListener() {
      @Override
      public void onScrolled(WheelView wheel, int oldValue, int newValue) {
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
    // Applied after the adapter is set, so currentIndex refers to a position in items.
    wheelView.setCurrentItem(currentIndex);
  }



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window win = getWindow();
    win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    // 20 raw pixels, not dp, of side padding on the decor view.
    win.getDecorView().setPadding(20, 0, 20, 0);
    win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.dialog_wheel);

    initViews();
  }

  @Override
  public void onClick(View v) {

  }
}
