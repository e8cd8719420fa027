/*
 * Signs the user into the Zoom SDK, either directly from a saved login record or through a web
 * sign-in page. When extras are present and a record exists under SP_MY_INFO, onCreate calls login
 * with the passed username; otherwise a WebView loads the sign-in page. When a page under
 * CALLBACK_URL finishes loading, injected JavaScript hands the page text to InJavaScriptLocalObj.
 * handleUserInfo then parses that text into tokenBean and calls login with its email.
 * onZoomSDKLoginResult saves tokenBean with a timestamp and opens MainActivity, or goes back a
 * page on failure; the listener is attached only between onResume and onPause.
 */
package cn.alvitec.chineseas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.ChineseAsApp;
import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.bean.TokenBean;
import cn.alvitec.chineseas.utils.CommonUtil;
import cn.alvitec.chineseas.utils.LogToFileUtil;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import kangdongpu.common.http.okhttp.OkHttpUtils;
import kangdongpu.common.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import us.zoom.sdk.ZoomAuthenticationError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;

public class OAuthActivity extends AppCompatActivity implements ZoomSDKAuthenticationListener {
    private static final String TAG = OAuthActivity.class.getSimpleName();
    private static final String CALLBACK_URL = "https://conference.example/callback";

    /**
     * Written by the WebView client and read on the JavaScript bridge thread, hence volatile. It
     * gates showSource so that page text is handled only on the callback page.
     */
    private volatile boolean onCallbackPage = false;

    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String username = "";//即tokenBean中的email
    private String nickname = "";//即tokenBean中的name
    /**
     * Set from the saved record or from the callback page. login reads its Zoom password and
     * onZoomSDKLoginResult saves it, so it must be set before either of them runs.
     */
    private TokenBean tokenBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);

        // 绑定控件
        mWebView = findViewById(R.id.webview);
        mProgressBar =  findViewById(R.id.progressBar);
        ImageButton btnBack = findViewById(R.id.ib_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without extras, tokenBean stays null and the web sign-in page is used instead.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            username = bundle.getString("USERNAME");
            nickname = bundle.getString("NICKNAME");
            // Signing in by name takes the Zoom password from the saved login record.
            tokenBean = new Gson().fromJson(PrefUtil.getString(this, "SP_MY_INFO", null), new TypeToken<TokenBean>(){}.getType());
        }
        // login returns early on an empty username, and in that case this branch loads no page at
        // all.
        if(tokenBean != null){
            login(username);
        }else {
            // 初始化WebView
            initWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            // Added only when the SDK is initialized, so onZoomSDKLoginResult reaches this screen
            // only while it is resumed.
            zoomSDK.addAuthenticationListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            zoomSDK.removeAuthenticationListener(this);
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");//注入java对象
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // The WebView keeps no form data or passwords, and caching is off so each load fetches the
        // page again.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDisplayZoomControls(true);
        mWebView.setInitialScale(100);

        // The clients are set before loadUrl so that the first page's start, finish and progress
        // are all observed.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.loadUrl("https://conference.example/login/client");
    }

    /**
     * Fetches the URL and hands the response text to handleUserInfo; a failure only shows the
     * exception message. Requests carry this activity as their tag so onDestroy can cancel them.
     */
    private void getUserInfor(String url){
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, final Exception e, int id) {
                        ToastUtil.showToast(OAuthActivity.this,e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleUserInfo(response);
                    }
                });
    }

    /**
     * Parses the callback page text as TokenBean. An empty message means success and starts the
     * Zoom login with the returned email; any other message stops here without a notice. Text that
     * is not a user's JSON shows that the login failed.
     */
    private void handleUserInfo(String response){
        LogToFileUtil.i(TAG,"handleUserInfo：1");
        // Gson parse errors, such as a page that is not JSON, become null so both cases end at the
        // same failure toast.
        try {
            tokenBean = new Gson().fromJson(response,new TypeToken<TokenBean>(){}.getType());
        } catch (JsonParseException e) {
            tokenBean = null;
        }
        if (tokenBean == null) {
            Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
            return;
        }
        LogToFileUtil.i(TAG,"handleUserInfo：2 - tokenBean="+tokenBean.toString());
        if(TextUtils.isEmpty(tokenBean.getMessage())){
            LogToFileUtil.i(TAG,"handleUserInfo：3 - start login zoom");
            // The nickname later passed to MainActivity is replaced by the name from the page.
            nickname = tokenBean.getName();
            //调用zoomsdk登录
            login(tokenBean.getEmail());
        }
    }

    /**
     * Zoom SDK: 使用OAuth2.0认证通过后，使用JS与原生交互，获取到登录的用户信息
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Calls made while any page other than the callback page is loaded are ignored.
            if (!onCallbackPage) {
                return;
            }
            // 页面内容含有登录凭据，只记录长度
            LogToFileUtil.i(TAG,"start-length="+(html == null ? 0 : html.length())+"-end");
            handleUserInfo(html);
        }
    }

    /**
     * WebViewClient
     */
    private final WebViewClient mWebViewClient = new WebViewClient(){

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset at the start of every navigation so the flag tracks the page now loading; a
            // redirect away from the callback clears it.
            onCallbackPage = isCallbackUrl(url);
            super.onPageStarted(view, url, favicon);
        }

        // 重写方法，当Page加载完成后会调用该方法
        @Override
        public void onPageFinished(WebView view, String url) {

            onCallbackPage = isCallbackUrl(url);
            if(onCallbackPage){
                LogToFileUtil.i(TAG, CommonUtil.getString(R.string.login_success));
                ToastUtil.showToast(OAuthActivity.this, CommonUtil.getString(R.string.login_success));
                // The WebView is hidden so the callback page's raw text is not shown while it is
                // being read.
                mWebView.setVisibility(View.INVISIBLE);
                // The script runs inside the page and calls showSource through the java_obj name
                // registered in initWebView, passing the page's visible text.
                view.loadUrl("javascript:window.java_obj.showSource(document.documentElement.innerText);");//自动模拟登录
            }

            super.onPageFinished(view, url);

        }
    };

    private static boolean isCallbackUrl(String url) {
        // Uses a prefix match, so a callback URL followed by a query such as "?code=1" still
        // counts.
        return url != null && url.startsWith(CALLBACK_URL);
    }

    /**
     * WebChromeClient
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient(){
        // 设置进度条
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. A lower value shows it again and updates it, so the next
            // page load brings the bar back.
            if(newProgress == 100){
                mProgressBar.setVisibility(View.GONE);
            }else {
                if(mProgressBar.getVisibility() == View.GONE){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history and leaves the screen only when no history
        // remains.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        //取消所有请求
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 调用zoom sdk login with zoom
     */
    private void login(String email){
        LogToFileUtil.i(TAG,"login：email="+email);
        // An empty email returns without calling the SDK, so no login result callback follows.
        if(TextUtils.isEmpty(email)){
            return;
        }
        username = email;
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // loginWithZoom returns a status straight away, and the final outcome arrives later in
        // onZoomSDKLoginResult. tokenBean must already be set at this point.
        int result = zoomSDK.loginWithZoom(username, tokenBean.getZoomPassword());
        LogToFileUtil.i(TAG,"login：result=" + result);
        Log.e(TAG, "login: result: "+result );
        // A non-success status only shows a toast; the page stays where it is.
        if (result != ZoomAuthenticationError.ZOOM_AUTH_ERROR_SUCCESS) {
            Toast.makeText(this, "ZoomSDK has not been initialized successfully or sdk is logging in.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ZoomSDKAuthenticationListener
     */
    @Override
    public void onZoomSDKLoginResult(long result) {
        LogToFileUtil.i(TAG,"onZoomSDKLoginResult：result = "+result);

        if (result == ZoomAuthenticationError.ZOOM_AUTH_ERROR_SUCCESS) {
            // The login time is stored in seconds, for example 1234567 ms becomes 1234.
            tokenBean.setTime(System.currentTimeMillis()/1000L);
            // The record is rewritten as JSON under SP_MY_INFO, the key that MeetingListActivity
            // and MyInfoActivity read.
            PrefUtil.putString(this, "SP_MY_INFO",new Gson().toJson(tokenBean));
            //登录zoom成功，跳转界面
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("username",username);
            intent.putExtra("nickname",nickname);
            startActivity(intent);
            ChineseAsApp.destoryActivity("LoginActivity");//清除登录界面
            finish();
        } else {
            Toast.makeText(this, "Login failed result code = " + result, Toast.LENGTH_SHORT).show();
            // On failure the WebView steps back one page so the user can sign in again; with no
            // history nothing changes.
            if(mWebView.canGoBack()){
                mWebView.goBack();
            }
        }
    }

    @Override
    public void onZoomSDKLogoutResult(long result) {
        // A result of 0 is treated as a successful logout; any other value is shown as a failure
        // code.
        if (result == 0) {
            Toast.makeText(this, "Logout successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Logout failed result code = " + result, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onZoomIdentityExpired() {
    }

    @Override
    public void onZoomAuthIdentityExpired() {
    }
}
