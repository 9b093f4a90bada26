package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import pl.droidsonroids.gif.GifImageView;

import res.Ids;
import res.Layouts;
import res.Styles;

import listener.ClickAdapter;

public class GifDialog extends AlertDialog {

  private GifImageView gifView;
  private GifCallback callback;
  private String title;
  private String message;


  /**
   * callback must be non-null; both buttons call it without a check.
   */
  public GifDialog(Context context, String title, String message, GifCallback callback) {
    super(context, Styles.commonDialog);
    this.title = title;
    this.message = message;
    this.callback = callback;
  }

  private void initViews() {
    TextView tvTitle = (TextView) findViewById(Ids.tvTitle);
    // Empty title or message hides its view instead of showing a blank line.
    if (TextUtils.isEmpty(title)) {
      tvTitle.setVisibility(View.GONE);
    } else {
      tvTitle.setVisibility(View.VISIBLE);
      tvTitle.setText(title);
    }

    TextView tvMsg = (TextView) findViewById(Ids.tvMessage);
    if (TextUtils.isEmpty(message)) {
      tvMsg.setVisibility(View.GONE);
    } else {
      tvMsg.setVisibility(View.VISIBLE);
      tvMsg.setText(message);
    }

    // Each button gets its own listener; onClicked dispatches by view id.
    findViewById(Ids.btnLeft).setOnClickListener(new ButtonClickListener());
    findViewById(Ids.btnRight).setOnClickListener(new ButtonClickListener());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layouts.dialogGif);
    // Outside touches never close this dialog, and neither button dismisses it here, so closing is
    // up to the callback.
    setCanceledOnTouchOutside(false);
    initViews();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Drops the reference when the window detaches.
    if (gifView != null) {
      gifView = null;
    }
  }

  private class ButtonClickListener extends ClickAdapter {

    @Override
    public void onViewClick(View v) {
      int id = v.getId();
      if (id == Ids.btnLeft) {
        callback.onLeftClick();
      } else if (id == Ids.btnRight) {
        callback.onRightClick();
      }
    }
  }

  public interface GifCallback {
    /**
     * 左侧按钮点击事件回调
     */
    void onLeftClick();

    void onRightClick();
  }
}
