/*
 * Launches TabActivity from initView and then finishes, so pressing back from the tab screen does
 * not return to this screen.
 */
package com.jx.bledemo.ui;

import android.content.Intent;

import com.jx.bledemo.R;
import com.jx.bledemo.ui.tab.TabActivity;
import com.briravio.guoguo.babylib.ui.BaseActivity;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        openTabActivity();
    }

    private void openTabActivity() {
        Intent intent = new Intent();
        intent.setClass(this, TabActivity.class);
        startActivity(intent);
        finish();
    }
}
