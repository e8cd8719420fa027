/*
 * Provides common setup for subclassed screens. onCreate registers the activity with
 * ActivityCollector and a network-state listener, sets the layout when getLayoutResId is non-zero,
 * then calls initView, initEvent and initData(getIntent()) in that order, so views exist before
 * events and data are wired. onDestroy undoes both registrations. The static mActivity points at
 * the activity between onResume and onPause and is null otherwise.
 */
package cn.alvitec.chineseas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.utils.ActivityCollector;
import cn.alvitec.chineseas.utils.NetworkUtil;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, NetworkUtil.NetChangeListener {
    protected final String TAG = BaseActivity.class.getSimpleName();

    /** 当前显示的Activity */
    public static BaseActivity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCollector.addActivity(this);

        NetworkUtil.initNetworkStateListener(this, this);

        /* 设置加载布局 */
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }

        mActivity = this;
        initView();
        initEvent();
        initData(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        mActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();

        mActivity = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityCollector.removeActivity(this);

        NetworkUtil.release(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onChangeListener(int status) {
        // The status is forwarded to NetworkUtil.isNetConnect, and its result is discarded.
        NetworkUtil.isNetConnect(status);
    }

    protected abstract int getLayoutResId();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化事件
     */
    protected abstract void initEvent();

    /**
     * 初始化数据
     */
    protected abstract void initData(Intent intent);

}
