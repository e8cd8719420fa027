/*
 * Fetches the invitation text for a meeting and lets the user edit it, share it as plain text or
 * pass it on to EmailActivity. onCreate registers the activity under "InviteActivity" so that
 * EmailActivity can close it after a send. It then posts the meeting id, the saved token and the
 * device language to the server, and a successful reply is parsed into inviteContent and shown as
 * HTML in an editable field. The email button turns that field back into HTML before handing the
 * object on, and back navigation opens MeetingListActivity when the "clsName" extra is
 * "AppointmentActivity".
 */
package cn.alvitec.chineseas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.ChineseAsApp;
import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.bean.InviteContent;
import cn.alvitec.chineseas.bean.TokenBean;
import cn.alvitec.chineseas.utils.PrefUtil;
import cn.alvitec.chineseas.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;

import kangdongpu.common.http.okhttp.OkHttpUtils;
import kangdongpu.common.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请界面
 *
 */
public class InviteActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvcancel;
    private TextView tvshare;
    private TextView tvemail;
    /**
     * Editable invitation text; the share and email buttons both read its current, possibly
     * edited, contents.
     */
    private EditText tvcontent;

    /**
     * Its content is overwritten with the edited HTML each time the email button is pressed, so
     * EmailActivity receives the user's changes.
     */
    private InviteContent inviteContent;

    private void initView() {
        tvcancel = findViewById(R.id.tv_left);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title03);
        // This screen has no action on the right, so the shared title bar's right button is
        // hidden.
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        tvcontent = findViewById(R.id.tv_content);
        tvshare = findViewById(R.id.tv_share);
        tvemail = findViewById(R.id.tv_email);
    }

    private void setClickListener() {
        tvcancel.setOnClickListener(this);
        tvshare.setOnClickListener(this);
        tvemail.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // Registration must happen before any send, because EmailActivity closes this screen
        // through ChineseAsApp by the same name.
        ChineseAsApp.addDestoryActivity(this, "InviteActivity");
        initView();
        setClickListener();
        // The meeting id comes from the "id" extra and goes into the query string unchanged.
        String meetingId = getIntent().getStringExtra("id");
        createInviteContent(meetingId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_email:
                // inviteContent is null until createInviteContent gets a successful response, and
                // there is nothing to send before that.
                if (inviteContent == null) {
                    break;
                }
                Intent emailIntent = new Intent(InviteActivity.this, EmailActivity.class);
                // This is the same HTML transform EmailActivity applies on send.
                String content = StringEscapeUtils.unescapeHtml4(Html.toHtml(tvcontent.getText()).replace(" dir=\"ltr\"", "").replace("\n", ""));
                inviteContent.setContent("<html><body>" + content + "</body></html>");
                // InviteContent travels as a Serializable extra, and EmailActivity reads it back
                // under the same "invite" key.
                emailIntent.putExtra("invite", inviteContent);
                startActivity(emailIntent);
                break;
            case R.id.tv_left:
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                onBackPressed();
                break;
            case R.id.tv_share:
                // Share sends the plain text of the field, without HTML, and does nothing when the
                // field is empty.
                if (!TextUtils.isEmpty(tvcontent.getText().toString())) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, tvcontent.getText().toString());
                    startActivity(intent);
                }
                break;
        }
    }

    private void createInviteContent(String meetingId) {
        String infoJson = PrefUtil.getString(this, "SP_MY_INFO", null);
        Gson gson = new Gson();
        // The token is read from the login info saved under "SP_MY_INFO"; that entry must exist,
        // because getToken is called on the result.
        TokenBean tokenBean = gson.fromJson(infoJson, new TypeToken<TokenBean>() {
        }.getType());
        // Locale.getLanguage gives a code such as "en" or "zh", which is sent as the lang
        // parameter.
        Locale locale = Locale.getDefault();
        String url = "https://meeting.example/v1/meeting/email/generate" + "?id=" + meetingId + "&token=" + tokenBean.getToken() + "&lang=" + locale.getLanguage();
        OkHttpUtils.post().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showToast(InviteActivity.this, e.getMessage());
            }

            @Override
            public void onResponse(String s, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The reply is checked in this order: an error object first, then a code with
                    // a message, and otherwise it is taken as the invitation itself.
                    if (!jsonObject.isNull("error")) {
                        JSONObject error = jsonObject.getJSONObject("error");
                        ToastUtil.showToast(InviteActivity.this, error.getString("message"));
                    } else {
                        if (!jsonObject.isNull("code")) {
                            ToastUtil.showToast(InviteActivity.this, jsonObject.getString("message"));
                        } else {
                            Gson gson = new Gson();
                            // The whole reply is mapped onto InviteContent, so its fields are read
                            // from the top-level JSON keys.
                            inviteContent = gson.fromJson(s, new TypeToken<InviteContent>() {
                            }.getType());
                            tvcontent.setText(Html.fromHtml(inviteContent.getContent()));
                            tvcontent.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the field stays empty and the
                    // email button does nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every caller must pass "clsName", since equals is called on it. When it is
        // "AppointmentActivity", the meeting list is opened before this screen closes.
        if (getIntent().getStringExtra("clsName").equals("AppointmentActivity")) {
            Intent intent = new Intent(InviteActivity.this, MeetingListActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

}
