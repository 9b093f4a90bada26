/*
 * Gives each screen a shared frame: a title bar with back and right-hand areas above a content
 * frame that a subclass fills. onCreate shows base_title and looks up its views, so a subclass
 * calls setLayout after super.onCreate. setLayout inflates the subclass layout into the frame and
 * then calls bindView. A click on the back area hides the keyboard and finishes the screen, and a
 * click on the right area goes to onRightListener. Each instance is added to BaseApplication on
 * create and removed on destroy.
 */
package com.jx.bledemo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.BaseApplication;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 基类activity
 */
public abstract class BaseActivity extends SupportActivity implements View.OnClickListener {

    private FrameLayout flBack,flContent,flTitle;
    private TextView tvTitle,tvRight;
    //LayoutInflater来获取Inflter
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide(); //隐藏顶部自带的title
        BaseApplication.getInstance().addActivity(this);
        // initView must come after setContentView, because every view it looks up lives in
        // base_title.
        setContentView(R.layout.base_title);
        initView();
    }

    /**
     *	初始化
     */
    private void initView(){
        flContent=findViewById(R.id.fl_content);
        flTitle=findViewById(R.id.fl_title);
        flBack=findViewById(R.id.fl_back);
        tvTitle=findViewById(R.id.tv_title);
        tvRight=findViewById(R.id.tv_right);
        findViewById(R.id.fl_back).setOnClickListener(this);
        findViewById(R.id.fl_right).setOnClickListener(this);
        inflater=LayoutInflater.from(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the screen goes back to portrait even if the request changed
        // while it was away; the check skips the call when it is already portrait.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    /**
     * 绑定各layout的View以及数据
     *  
     */
    public abstract void bindView();//业务逻辑封装

    /**
     * 设置对应的布局
     * @param layoutId
     */
    public void setLayout(int layoutId){
        flContent.removeAllViews();
        // With a null root, the layout_ attributes on the inflated layout's root are not applied.
        // bindView runs after addView so that a subclass's findViewById calls can reach the new
        // views.
        View view=inflater.inflate(layoutId, null);
        flContent.addView(view);
        bindView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }

    /**
     * 设置title的颜色
     */
    public void setTitleCol(int color){
        tvTitle.setTextColor(color);
    }

    /**
     * 设置title的文字
     * @param title
     */
    public void setTitle(String title) {
        // Taking a String makes this an overload that writes the custom title text view, not the
        // window title that Activity.setTitle(CharSequence) sets.
        tvTitle.setText(title);
    }

    /**
     * 设置右上角的文字
     * @param str
     */

    public void setRightText(String str) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(str);
        // Empty text also detaches the click, so onRightListener is not called for a blank button.
        if (TextUtils.isEmpty(str)) {
            findViewById(R.id.fl_right).setOnClickListener(null);
        } else {
            findViewById(R.id.fl_right).setOnClickListener(this);
        }
    }

    /**
     * 得到右上角文字
     */
    public String getRightText() {
        return tvRight.getText().toString().trim();
    }

    /**
     * 设置右上角背景
     * @param resId
     */
    public void setRightDrawable(int resId) {
        tvRight.setVisibility(View.VISIBLE);
        // Clearing the text lets the background show alone, so getRightText then returns an empty
        // string. The click listener on the right area is left as it was.
        tvRight.setText("");
        tvRight.setBackgroundResource(resId);
    }

    /**
     * 设置整个标题是否可见
     * @param isVisible
     */
    public void setTitleLayoutVisible(boolean isVisible){
        if(!isVisible){
            // Only hides: passing true does nothing, so a hidden title bar stays hidden.
            flTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题栏的背景颜色
     * @param color
     */
    public void setTitleLayout(int color) {
        flTitle.setBackgroundColor(color);
    }

    /**
     * 设置返回键是否可见
     * @param isVisible
     */
    public void setBackLayoutVisible(boolean isVisible){
        if(!isVisible){
            // As with setTitleLayoutVisible, passing true never shows the back area again.
            flBack.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing by default; a subclass overrides it to react to the right-hand title area.
     */
    public void onRightListener() {

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.fl_back){
            //点击按钮关闭键盘 
            InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is closed through the decor view's window token before finish; if
                // there is no input manager, this step is skipped.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // 关闭当前Activity
            finish();
        }else if(view.getId()==R.id.fl_right){
            onRightListener();
        }
    }

}
