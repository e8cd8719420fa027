/*
 * Supplies a title-bar frame for subclasses. Its layout holds a title bar and the ll_content
 * container. initView finds the bar's views, calls setTitleBar, then inflates the subclass layout
 * into ll_content and hands it to initSubView. Because BaseActivity calls initView, initEvent and
 * initData in that order, the hooks run as setTitleBar, initSubView, initSubEvent, then
 * initSubData. Only the left image gets a click listener here, and it closes the screen. The
 * setters toggle the visibility and content of the bar's views.
 */
package cn.alvitec.chineseas.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvitec.chineseas.R;

/**
 * Class ：带标题栏的基类
 *
 */
public abstract class BaseTitleBarActivity extends BaseActivity {
    public ViewGroup title_bar_root;
    public LinearLayout ll_content;
    private TextView titleView, left_tv, right_tv;
    private ImageButton left_img, right_img;

    public abstract void setTitleBar();

    public abstract int getSubLayoutResId();

    public abstract void initSubEvent();

    public abstract void initSubView(View view);

    public abstract void initSubData(Intent intent);

    @Override
    protected void initView() {
        title_bar_root = this.findViewById(R.id.title_bar_root);
        ll_content = this.findViewById(R.id.ll_content);
        titleView = findViewById(R.id.center_tv);
        left_tv = findViewById(R.id.left_tv);
        right_tv = findViewById(R.id.right_tv);
        left_img = findViewById(R.id.left_img);
        right_img = findViewById(R.id.right_img);

        setTitleBar();

        int subResId = getSubLayoutResId();
        // A zero sub-layout skips both the inflation and initSubView, leaving ll_content empty.
        if (subResId != 0) {
            setContentLayout(subResId);
            initSubView(ll_content);
        }
    }

    /**
     * 处理一部分事件
     */
    @Override
    protected void initEvent() {
        left_img.setOnClickListener(this);

        initSubEvent();
    }

    /**
     * 处理一部分数据
     */
    @Override
    protected void initData(final Intent intent) {
        // initSubData is skipped for a null intent, so subclasses only ever receive a non-null
        // one.
        if (intent != null) {
            initSubData(intent);
        }
    }

    /**
     * 设置内容布局
     */
    private void setContentLayout(final int layoutResId) {
        // Inflating with ll_content as the parent but attachToRoot false gives the child
        // ll_content's layout params; addView then attaches it.
        View childView = LayoutInflater.from(this).inflate(layoutResId, ll_content, false);
        ll_content.addView(childView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_base_title_bar;
    }

    /**
     * 隐藏TitleBar
     */
    protected void hideTitleBar() {
        if (title_bar_root.getVisibility() == View.VISIBLE) {
            title_bar_root.setVisibility(View.GONE);
        }
    }

    /**
     * 获取TitleBar的布局，隐藏或改变其属性
     */
    protected ViewGroup getTitleBarLayout() {
        return title_bar_root;
    }


// ==================================================== 设置标题头，左边和右边内容 ================================

    protected void setTopTitle(boolean isShow, String title) {
        // Each setter applies the content even when it hides the view, so the value is ready if
        // the view is shown later.
        titleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        titleView.setText(title);
    }

    protected void setLeft_img(boolean isShow, int imgID) {
        left_img.setVisibility(isShow ? View.VISIBLE : View.GONE);
        left_img.setImageResource(imgID);
    }

    protected void setLeft_tv(boolean isShow, String content) {
        left_tv.setVisibility(isShow ? View.VISIBLE : View.GONE);
        left_tv.setText(content);
    }

    protected void setRight_img(boolean isShow, int imgID) {
        right_img.setVisibility(isShow ? View.VISIBLE : View.GONE);
        right_img.setImageResource(imgID);
    }

    protected void setRight_tv(boolean isShow, String content) {
        right_tv.setVisibility(isShow ? View.VISIBLE : View.GONE);
        right_tv.setText(content);
    }

    protected View getLeft_img() {
        return left_img;
    }

    protected View getLeft_tv() {
        return left_tv;
    }

    protected View getRight_img() {
        return right_img;
    }

    protected View getRight_tv() {
        return right_tv;
    }

    @Override
    public void onClick(View v) {
        // Only left_img is registered in initEvent. A subclass that overrides onClick replaces
        // this check and must handle left_img itself to keep closing the screen.
        if (v == left_img) {
            this.finish();
        }
    }
}
