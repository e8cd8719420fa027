/*
 * Titled screen that shows a web page in a WebView. The caller passes the title and address as
 * INTENT_EXTRA_TITLE and INTENT_EXTRA_URL. The overrides supply the layout, views, data and title
 * bar to BaseTitleBarActivity, and initSubData configures the WebView and starts the load.
 */
package cn.alvitec.chineseas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.alvitec.chineseas.R;

/**
 * Html5 页面
 *
 */
public class Html5Activity extends BaseTitleBarActivity {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String mTitle;
    private String mUrl;

    @Override
    public int getSubLayoutResId() {
        return R.layout.activity_html5;
    }

    @Override
    public void initSubView(View view) {
        mWebView = view.findViewById(R.id.html5_webview);
        mProgressBar = view.findViewById(R.id.html5_progressBar);
    }

    @Override
    public void initSubEvent() {
    }

    @Override
    public void initSubData(Intent intent) {
        mTitle = intent.getStringExtra("INTENT_EXTRA_TITLE");
        mUrl = intent.getStringExtra("INTENT_EXTRA_URL");
        super.setTopTitle(true, mTitle);

        WebSettings settings = mWebView.getSettings();
        // JavaScript is enabled, and LOAD_NO_CACHE makes each visit fetch the page from the
        // network.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);   //不使用缓存
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and shown again on any lower value, so it reappears
                // when the next page starts loading.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        // Links clicked inside the page are loaded in this same WebView, so navigation stays on
        // this screen.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        // The page is loaded only after both clients are set, so the first load already reports
        // progress to the bar.
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void setTitleBar() {
        super.setLeft_img(true, R.drawable.return_black);
    }
}
