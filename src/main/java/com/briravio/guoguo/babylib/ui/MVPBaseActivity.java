/*
 * Abstract activity base for the presenter pattern: onCreate sets the content view, opens the
 * private SharedPreferences, colours the status bar, creates the presenter, binds toolbar, title
 * and subtitle, and calls initData, then registers on the event bus. onDestroy hides the keyboard
 * and loading indicator, destroys the presenter and unregisters. Both the back key and clickLeft
 * close through closeActivity. The base context is wrapped by LocaleHelper in attachBaseContext,
 * while getResources resets the configuration to defaults on every call. An event whose eventType
 * is 2 finishes the activity.
 */
package com.briravio.guoguo.babylib.ui;

import mvp.BasePresenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.BleLog;
import util.BleUtil;
import util.LocaleHelper;
import util.StatusBarUtil;

import bus.EventBusHelper;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.ScrollingTextView;

import config.PrefConfig;

import permission.PermissionCallback;
import permission.PermissionHelper;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import com.briravio.guoguo.babylib.R;

/**
 * mvp activity基类
 *
 */
public abstract class MVPBaseActivity<MVP_P extends BasePresenter> extends AppCompatActivity implements PermissionCallback {
    /**
     * Assigned once in onCreate from createPresenter; onDestroy calls destroy on it, so
     * createPresenter must not return null.
     */
    protected BasePresenter presenter;
    protected SharedPreferences preferences;

    protected Toolbar toolbar;
    protected ScrollingTextView titleView;
    protected int state = 1;
    // 是否是第一次resume
    private boolean resumed;

    private void initPresenter() {
        presenter = createPresenter();
    }

    /**
     * Public with a single View parameter, the shape an android:onClick layout attribute requires.
     */
    public void clickLeft(View view) {
        closeActivity();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }


    protected int getSubtitleResId() {
        return 0;
    }

    /**
     * Colour resource passed to StatusBarUtil in onCreate; subclasses override it to change the
     * status bar colour.
     */
    protected int getStatusBarColor() {
        return R.color.base_bg;
    }

    // 每次取资源时恢复默认配置
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults sets fontScale to 1, so applying this configuration on each call keeps
        // text at the default scale whatever the system font-size setting is.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected int getTitleResId() {
        return 0;
    }

    protected abstract BasePresenter createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected void closeActivity() {
        // Hides the keyboard before finishing so it does not stay up over the previous screen.
        BleUtil.hideSoftInput(this);
        finish();
    }


    protected void initViews() {
        // Each lookup returns null when the layout lacks that id, so the title and subtitle are
        // checked before use; toolbar can also be null.
        toolbar = findView(R.id.toolbar);
        titleView = findView(R.id.title);
        if (titleView != null) {
            if (getTitleResId() != 0)
                titleView.setText(getTitleResId());
        }

        TextView subtitleView = findView(R.id.subtitle);
        // The subtitle keeps its layout visibility unless a nonzero resource id is supplied.
        if (subtitleView != null && getSubtitleResId() != 0) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(getSubtitleResId());
        }
    }

    protected void onFirstResume() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // The content view must be set before initViews, because findViewById searches it; the
        // presenter is created before initViews and initData so both can use it.
        setContentView(layoutId);
        preferences = getSharedPreferences(PrefConfig.PREFS_NAME, MODE_PRIVATE);
        StatusBarUtil.setColor(
                this, false, getStatusBarColor()
        );
        initPresenter();
        initViews();
        initData();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        BleLog.info("【MVPBase】 %s onDestroyed调用了...", getClass().getSimpleName());
        super.onDestroy();
        BleUtil.hideSoftInput(this);
        BleLog.clear();
        BleLog.hideLoading(this);
        presenter.destroy();
        EventBusHelper.unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus msg) {
        // Only eventType 2 is handled; it calls finish directly rather than closeActivity.
        if (msg.eventType == 2) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 重写activity的按下物理Back按键事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BleLog.info("%s onKeyDown back", getClass().getSimpleName());
            closeActivity();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleActivityResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int resultCode) {

    }

    @Override
    public void onPermissionsDenied(int resultCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires onFirstResume once per instance, on the first resume after onCreate has bound
        // views and data.
        if (!resumed) {
            resumed = true;
            onFirstResume();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 进行国际化
        super.attachBaseContext(LocaleHelper.updateLocale(newBase));
    }
}
