/*
 * Hosts the two bottom tabs, a device list and an about page, and switches between them as the
 * RadioGroup selection changes. showFragment creates each tab fragment on first use and caches it
 * by its radio button id. After that it only hides and shows cached fragments inside flContainer,
 * and it adds new ones with the tags that onCreate and onNewIntent later look up. A static
 * back-press counter, reset by a delayed main-thread message, makes leaving the app take two
 * presses. The activity registers with an EventBusHelper in onCreate and unregisters in onDestroy.
 */
package com.jx.bledemo.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.BleLog;
import util.BleUtil;
import util.MainHandler;

import com.jx.bledemo.R;
import com.jx.bledemo.entity.MdlScanNewDevice;
import com.jx.bledemo.ui.common.MVPBaseHandleBLEActivity;

import presenter.TabPresenter;

import contract.TabView;

import ble.BleScanHelper;
import bus.EventBusHelper;

public class TabActivity extends MVPBaseHandleBLEActivity<TabPresenter> implements TabView {

    /**
     * Static, so every instance shares it; it goes back to 0 through the delayed reset, the second
     * press or onDestroy.
     */
    private static int backPressCount;
    /**
     * Radio button id of the tab on show, which is also its key in fragmentCache; 0 means no tab
     * has been shown yet.
     */
    private int currentTab = 0;
    private FragmentManager fragmentManager;
    private SparseArray<Fragment> fragmentCache;
    private EventBusHelper eventBusHelper;

    @Override protected int getLayoutId() {return R.layout.activity_tab;}
    @Override protected int getTitleResId() {return 0;}

    @Override protected TabPresenter createPresenter() {return new TabPresenter(this);}
    protected void setupNavigation() {}

    // first back press only warns; a second one within 2 seconds leaves the app
    @Override protected void closeActivity() {
        if (backPressCount == 0) {
            BleLog.toastRes(R.string.click_again_go_desktop);
            backPressCount++;
            // The reset message is marked with what 0x1225 and carries a runnable that sets the
            // count back to 0. The same what value lets the second press and onDestroy drop it
            // while it is still pending.
            Message msg = MainHandler.getHandler().obtainMessage();
            msg.what = 0x1225;
            msg.obj = new Runnable() {
                @Override public void run() {setBackPressCount(0);}
            };
            MainHandler.getHandler().sendMessageDelayed(msg, 2000);
        } else if (backPressCount >= 1) {
            // The pending reset is dropped before leaving, and the count returns to 0 so a later
            // return starts with the warning again.
            MainHandler.getHandler().removeMessages(0x1225);
            BleUtil.goToDesktop(this);
            backPressCount = 0;
            BleScanHelper.release();
        }
    }

    @Override protected void initData() {
        setupNavigation();
        ((RadioGroup) findView(R.id.rgBottomNav)).setOnCheckedChangeListener(new NavCheckedListener());
        // The devices tab is shown first.
        showFragment(R.id.rbDevices);
    }

    @Override protected void onFirstResume() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        // On recreation super.onCreate restores the old tab fragments, but fragmentCache starts
        // empty and showFragment has queued a new one. Removing the restored ones by tag (a tab
        // never opened has none) stops a second copy from lying over the new one.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment device = fragmentManager.findFragmentByTag("FRAGMENT_TAG_DEVICE");
            if (device != null) transaction.remove(device);
            Fragment mine = fragmentManager.findFragmentByTag("FRAGMENT_TAG_MINE");
            if (mine != null) transaction.remove(mine);
            transaction.commitAllowingStateLoss();
        }
        eventBusHelper = new EventBusHelper();
        eventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        // This cancels any pending back-press reset so it does not outlive the activity, and does
        // the reset now, so the next instance warns on its first press.
        MainHandler.getHandler().removeMessages(0x1225);
        backPressCount = 0;
        if (eventBusHelper != null) {
            eventBusHelper.unregister(this);
            eventBusHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BleLog.info("tabActivity onNewIntent...............");
        ((TabItemDeviceFragment) fragmentManager.findFragmentByTag("FRAGMENT_TAG_DEVICE")).onTypeSelected(intent.getIntExtra("_TYPE", 0));
    }

    @Override protected void showConnecting() {}
    @Override public void onServiceStatusChanged() {}
    @Override public void onReadyToScan() {}
    @Override public void onDeviceFound(MdlScanNewDevice device) {}

    private void showFragment(int index) {
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentCache == null) fragmentCache = new SparseArray<>();
        // On the first call currentTab is 0 and nothing is hidden; after that, the visible tab is
        // hidden before the new one is shown.
        if (currentTab != 0) {
            Fragment current = fragmentCache.get(currentTab);
            if (!current.isHidden()) transaction.hide(current);
        }
        Fragment fragment = fragmentCache.get(index);
        // A tag is chosen only for a new fragment; these tags are what onCreate and onNewIntent
        // search for.
        String fragmentTag = "";
        if (fragment == null) {
            switch (index) {
                case R.id.rbDevices:
                    fragmentTag = "FRAGMENT_TAG_DEVICE";
                    fragment = TabItemDeviceFragment.newInstance();
                    break;
                case R.id.rbMine:
                    fragmentTag = "FRAGMENT_TAG_MINE";
                    fragment = TabItemAboutFragment.newInstance();
                    break;
            }
            fragmentCache.put(index, fragment);
        }
        currentTab = index;
        // Example: tapping Mine while Devices shows hides the device fragment and adds a new about
        // fragment tagged FRAGMENT_TAG_MINE. Tapping Devices again hides that one and shows the
        // cached device fragment.
        if (!fragment.isAdded()) transaction.add(R.id.flContainer, fragment, fragmentTag);
        else transaction.show(fragment);
        transaction.commit();
    }

    private static void setBackPressCount(int count) {backPressCount = count;}

    private class NavCheckedListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * The checked radio button id is used directly as the tab key.
         */
        @Override public void onCheckedChanged(RadioGroup group, int checkedId) {showFragment(checkedId);}
    }
}
