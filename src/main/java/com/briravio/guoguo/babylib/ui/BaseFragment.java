/*
 * Abstract fragment base that inflates the layout named by getLayoutId in onCreateView, then in
 * onActivityCreated fills the title, hands the root view to initView and calls onFirstVisible.
 * Later visibility changes, arriving through onHiddenChanged or setUserVisibleHint, become
 * onVisible or onHidden calls, with firstShown gating the onFirstVisible call on those paths. The
 * fragment registers on the event bus in onCreate and unregisters in onDestroy. Permission results
 * are forwarded to PermissionHelper with this fragment as the PermissionCallback, whose two
 * methods do nothing unless a subclass overrides them.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import util.BleLog;

import bus.EventBusHelper;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.ScrollingTextView;

import permission.PermissionCallback;
import permission.PermissionHelper;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import com.briravio.guoguo.babylib.R;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment implements PermissionCallback {

    private ScrollingTextView titleView;
    /**
     * True only between onCreateView and onDestroyView; setUserVisibleHint reads it so visibility
     * callbacks never run before the root view exists.
     */
    protected boolean viewCreated = false;
    protected boolean viewReady = false;
    // 首次显示时置为true
    protected boolean firstShown = false;
    // fragment主view
    protected View rootView = null;
    protected int state = 1;

    private LayoutInflater inflater;

    @Override
    public void onPermissionsGranted(int resultCode) {

    }

    @Override
    public void onPermissionsDenied(int resultCode) {

    }

    /**
     * Unchecked cast to whatever type the caller assigns to, so a wrong target type fails with
     * ClassCastException at the call site; rootView is null before onCreateView, so call only
     * after it.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    protected void onHidden() {
        BleLog.info("%s fragment2Background", getClass().getSimpleName());
    }

    // 子类可以实现，用来加载各种tab中更多的内容
    protected void onFirstVisible() {
    }

    /**
     * Zero means no title; initTitle then leaves the title view's layout text as it is.
     */
    protected int getTitleResId() {
        return 0;
    }

    protected void initTitle() {
        // Null when the layout has no R.id.title, in which case the title step is skipped.
        titleView = findView(R.id.title);

        if (titleView != null) {
            if (getTitleResId() != 0)
                titleView.setText(getTitleResId());
        }
    }

    // 不能在activity未创建前，使用getActivity方法，否则有可能报错
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is set for initTitle and initView; onFirstVisible
        // comes last so subclasses load content into views that are already initialised.
        super.onActivityCreated(savedInstanceState);
        BleLog.info("%s onActivityCreated", getClass().getSimpleName());
        initTitle();
        initView(rootView);
        onFirstVisible();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        BleLog.info("------%s onCreateView-----", getClass().getSimpleName());
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleLog.clear();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroyView() {
        BleLog.info("------%s onDestroyView-----", getClass().getSimpleName());
        super.onDestroyView();
        viewCreated = false;
        viewReady = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        BleLog.info("------%s onHiddenChanged:%s", getClass().getSimpleName(), hidden);
        // On the show path onFirstVisible runs before onVisible, the reverse of the order used in
        // setUserVisibleHint.
        if (!hidden) {
            if (!firstShown) {
                firstShown = true;
                onFirstVisible();
            }
            onVisible();
        } else {
            onHidden();
        }
    }

    protected abstract void onVisible();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus msg) {
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        // Forwards the result to PermissionHelper, passing this fragment so the helper can report
        // back through the PermissionCallback methods.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleFragmentResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view is inflated; in that case no callback runs and only
        // the log line below is written.
        if (viewCreated) {
            if (isVisibleToUser) {
                // Here onVisible runs before the one-time onFirstVisible.
                onVisible();
                if (!firstShown) {
                    firstShown = true;
                    onFirstVisible();
                }
            } else {
                onHidden();
            }
        }
        BleLog.info("------%s setUserVisibleHint:%s", getClass().getSimpleName(), isVisibleToUser);
    }
}
