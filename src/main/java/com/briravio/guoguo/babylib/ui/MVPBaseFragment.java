/*
 * Fragment counterpart of the presenter base: onCreate creates the presenter and registers on the
 * event bus, onCreateView inflates the layout, and onActivityCreated fills the title, calls
 * initView, onFrontFirst and then onVisible. Later show and hide changes arrive only through
 * onHiddenChanged, which maps them to onVisible and onHidden. onDestroy destroys the presenter and
 * unregisters from the bus. Permission results are forwarded to PermissionHelper with this
 * fragment as the callback.
 */
package com.briravio.guoguo.babylib.ui;

import mvp.BasePresenter;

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
 * MVPFragment基类
 *
 */
public abstract class MVPBaseFragment<MVP_P extends BasePresenter> extends Fragment implements PermissionCallback {
    /**
     * Set in onCreate, before any view callback, so initView and onVisible can use it; onDestroy
     * calls destroy on it, so it must not be null.
     */
    protected BasePresenter presenter;
    private ScrollingTextView titleView;
    protected LayoutInflater inflater;
    /**
     * True between onCreateView and onDestroyView; nothing in this class reads it, so it is left
     * for subclasses to check.
     */
    protected boolean viewCreated = false;
    protected boolean firstShown = false;
    protected View rootView = null;
    protected int state = 1;
    protected boolean loaded = false;

    private void initPresenter() {
        presenter = createPresenter();
    }

    @Override
    public void onPermissionsGranted(int resultCode) {

    }

    @Override
    public void onPermissionsDenied(int resultCode) {

    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // rootView is null until onCreateView, so this works only from initView onward.
        return (T) rootView.findViewById(id);
    }

    protected abstract BasePresenter createPresenter();

    protected abstract int getLayoutId();

    /**
     * Returning 0 leaves the title view's layout text unchanged.
     */
    protected abstract int getTitleResId();

    protected abstract void initView(View rootView);

    /**
     * 界面显示时
     */
    protected abstract void onVisible();

    /**
     * 界面隐藏时
     */
    protected void onHidden() {

    }

    // 子类可以实现，用来加载各种tab中更多的内容
    protected void onFrontFirst() {
        BleLog.info("------%s fragment2FrontFirst", getClass().getSimpleName());
    }

    protected void initTitle() {
        titleView = findView(R.id.title);

        if (titleView != null) {
            if (getTitleResId() != 0)
                titleView.setText(getTitleResId());
        }
    }

    // 不能在activity未创建前，使用getActivity方法，否则有可能报错
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // rootView is ready here, since onCreateView runs first; onVisible is called once at
        // creation because onHiddenChanged fires only on later show or hide changes.
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initView(rootView);
        onFrontFirst();
        onVisible();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before registration, so an event delivered later never finds it
        // null.
        initPresenter();
        EventBusHelper.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(getLayoutId(), container, false);
        BleLog.info("------%s onCreateView-----", getClass().getSimpleName());
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // As in MVPBaseActivity, the presenter lets go of this fragment.
        presenter.destroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        BleLog.info("------%s onHiddenChanged:%s", getClass().getSimpleName(), hidden);
        // A change to shown calls onVisible and a change to hidden calls onHidden.
        if (!hidden) {
            onVisible();
        } else {
            onHidden();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus msg) {

    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleFragmentResult(this, requestCode, permissions, grantResults);
    }

}
