/*
 * Sends a meeting-invitation email. It fills the subject and body from an InviteContent passed in
 * the "invite" extra, takes comma-separated recipients from the user, and posts the edited content
 * to the server as JSON. onCreate runs initView, setListener and initData in that order, and
 * onSend is the only path to the network. onSend shows the shared progress dialog, checks the
 * recipient list, reads the saved token from preferences and enqueues an OkHttp call whose results
 * are handled on the UI thread. A reply carrying sent_at opens MeetingListActivity and closes both
 * this screen and the registered InviteActivity.
 */
package cn.alvitec.chineseas.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.ChineseAsApp;
import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.bean.InviteContent;
import cn.alvitec.chineseas.bean.TokenBean;
import cn.alvitec.chineseas.utils.CommonUtil;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送邮件
 *
 */
public class EmailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The title bar's left and right buttons: left cancels and right sends, and both route to
     * onClick.
     */
    private TextView tvcancel;
    private TextView tvsend;
    private EditText etaddressee;
    private EditText ettopic;
    private EditText etemailcontent;
    /**
     * Set only by initData from the intent, and onSend writes the edited subject and content back
     * into it before serialising, so onSend expects it to be non-null.
     */
    private InviteContent inviteContent;
    /**
     * Created on the first showProgressDialog call and reused for every later send;
     * cancleProgressDialog only dismisses it.
     */
    private ProgressDialog mProgressDialog;

    private void initView() {
        tvcancel = findViewById(R.id.tv_left);
        tvsend = findViewById(R.id.tv_right);
        tvsend.setText(R.string.send);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title031);
        etaddressee = findViewById(R.id.et_addressee);
        ettopic = findViewById(R.id.et_topic);
        etemailcontent = findViewById(R.id.et_email_content);
    }

    private void setListener() {
        tvcancel.setOnClickListener(this);
        tvsend.setOnClickListener(this);
        etaddressee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(@NonNull TextView textView, int actionId, KeyEvent event) {
                String text = etaddressee.getText().toString().trim();
                // lastIndexOf returns -1 when there is no comma, so adding 1 gives 0 and the whole
                // text is checked.
                String last = text.substring(text.lastIndexOf(",") + 1);
                boolean isEmail = CommonUtil.isEmail(last);

                if (isEmail) {
                    etaddressee.setText(text + ",");
                    etaddressee.setSelection(text.length() + 1);
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        initView();
        setListener();
        // initData must run after initView because it writes into the edit fields that initView
        // looks up.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without the "invite" extra, the subject and body stay empty and inviteContent stays
            // null.
            inviteContent = (InviteContent) intent.getSerializableExtra("invite");
            if (inviteContent != null) {
                ettopic.setText(inviteContent.getSubject());
                // The content is HTML: fromHtml turns it into styled text, and LinkMovementMethod
                // makes its links clickable inside the edit field.
                etemailcontent.setText(Html.fromHtml(inviteContent.getContent()));
                etemailcontent.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                // The soft keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                break;
            case R.id.tv_right:
                onSend();
                break;
        }
    }

    private void onSend() {
        // The dialog is shown before validation, so each early return below must dismiss it again.
        showProgressDialog(CommonUtil.getString(R.string.is_sending));
        // 创建OkHttpClient对象
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        inviteContent.setSubject(ettopic.getText().toString());
        // Converts the edited styled text back into HTML. The dir="ltr" attributes and newlines
        // that Html.toHtml adds are stripped, and unescapeHtml4 turns the character entities it
        // emits for non-ASCII text back into literal characters. InviteActivity applies the same
        // transform.
        String content = StringEscapeUtils.unescapeHtml4(Html.toHtml(etemailcontent.getText()).replace(" dir=\"ltr\"", "").replace("\n", ""));
        inviteContent.setContent("<html><body>" + content + "</body></html>");

        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        String json = gson.toJson(inviteContent);

        // The JSON goes in the body with a JSON media type, while the recipients and token travel
        // in the query string.
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        String addressee = etaddressee.getText().toString().trim();
        boolean isEmail = CommonUtil.isEmail(addressee);

        if (!(addressee.contains(",") || isEmail)) {
            cancleProgressDialog();
            ToastUtil.showToast(this, R.string.email_error);
            return;
        }

        if (addressee.endsWith(",")) {
            addressee = addressee.substring(0, addressee.length() - 1);
        }
        String last = addressee.substring(addressee.lastIndexOf(",") + 1);
        isEmail = CommonUtil.isEmail(last);
        if (!isEmail) {
            cancleProgressDialog();
            ToastUtil.showToast(this, R.string.email_error);
            return;
        }

        // The token comes from the login info saved under "SP_MY_INFO"; getToken is called on the
        // parsed result without a check, so that entry must exist.
        String infoJson = PrefUtil.getString(this, "SP_MY_INFO", null);
        TokenBean tokenBean = new Gson().fromJson(infoJson, new TypeToken<TokenBean>() {
        }.getType());
        // Uri.encode escapes the commas and '@' signs, so the whole list goes in the single
        // invitee parameter.
        String url = "https://meeting.example/v1/meeting/email/send" + "?invitee=" + Uri.encode(addressee) + "&token=" + tokenBean.getToken();
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on a worker thread without a message loop, so the Toasts and
        // the screen changes are run on the UI thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                cancleProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(EmailActivity.this, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read fully into a string and the response closed while still on the
                // worker thread, so the UI runnable works only on that string.
                final String res = response.body().string();
                response.close();
                cancleProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // The reply is checked in this order: an error object, then a code
                            // field with a message, then sent_at for success. A reply with none of
                            // these shows nothing and leaves the screen open.
                            if (!jsonObject.isNull("error")) {
                                JSONObject error = jsonObject.getJSONObject("error");
                                ToastUtil.showToast(EmailActivity.this, error.getString("message"));
                            } else {
                                if (!jsonObject.isNull("code")) {
                                    ToastUtil.showToast(EmailActivity.this, jsonObject.getString("message"));
                                } else {
                                    if (!jsonObject.isNull("sent_at")) {
                                        ToastUtil.showToast(EmailActivity.this, R.string.send_success);
                                        Intent intent = new Intent(EmailActivity.this, MeetingListActivity.class);
                                        startActivity(intent);
                                        finish();
                                        // The invite screen registered under "InviteActivity" is
                                        // closed too, so going back from the meeting list does not
                                        // return to it.
                                        ChineseAsApp.destoryActivity("InviteActivity");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON shows the parser's message as a
                            // toast.
                            ToastUtil.showToast(EmailActivity.this, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示等待进度对话框
     *
     * @param message 对话框显示的信息
     */
    private void showProgressDialog(String message) {
        // The dialog is reused, but its properties are set again on each call, so the new message
        // replaces the old one.
        if (mProgressDialog == null) {
            // 创建一个ProgressDialog,并进行属性设置
            mProgressDialog = new ProgressDialog(this);
        }
        // 设置旋转进度条
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 标题
        mProgressDialog.setTitle(CommonUtil.getString(R.string.hint));
        // 信息
        mProgressDialog.setMessage(message);
        // 点击对话框外部是否取消
        mProgressDialog.setCanceledOnTouchOutside(false);
        // 显示
        mProgressDialog.show();
    }

    // 取消ProgressDialog
    private void cancleProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden, so every exit path
        // can call it without checking.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
