/*
 * Shows the saved login record as a read-only profile and offers a logout button. initData parses
 * the TokenBean stored under SP_MY_INFO and fills the text views. For Chinese locales it
 * translates the user type and adds a unit to the capacity. Logout calls PrefUtil.clear and then
 * starts LoginActivity through IntentUtil's clear-task helper.
 */
package cn.alvitec.chineseas.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.bean.TokenBean;
import cn.alvitec.chineseas.utils.IntentUtil;
import cn.alvitec.chineseas.utils.PrefUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;

public class MyInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * initView binds every view here, and onCreate runs it before setListener and initData use
     * them.
     */
    private TextView tvname,tvaccount,tvmeetid,tvmeetip,tvlogout,tvtype,tvleft,tvcapacity,tvsecretkey;

    private void initView() {
        tvleft = findViewById(R.id.tv_left);
        TextView tvtitle = findViewById(R.id.tv_title);
        tvtitle.setText(R.string.title05);
        TextView tvright = findViewById(R.id.tv_right);
        tvright.setVisibility(View.GONE);

        tvlogout = findViewById(R.id.tv_logout);
        tvname = findViewById(R.id.tv_info_name);
        tvaccount = findViewById(R.id.tv_info_account);
        tvmeetid = findViewById(R.id.tv_info_meetid);
        tvmeetip = findViewById(R.id.tv_info_ip);
        tvtype = findViewById(R.id.tv_info_type);
        tvcapacity = findViewById(R.id.tv_info_capacity);
        tvsecretkey = findViewById(R.id.tv_info_secret_key);
    }

    private void setListener() {
        tvleft.setOnClickListener(this);
        tvlogout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initView();
        setListener();
        initData();
    }

    private void initData() {
        // Reads the same SP_MY_INFO record that OAuthActivity saves after a successful Zoom login.
        TokenBean myInfoDTO = new Gson().fromJson(PrefUtil.getString(this, "SP_MY_INFO", null),
                new TypeToken<TokenBean>(){}.getType());

        tvname.setText(myInfoDTO.getName());
        tvaccount.setText(myInfoDTO.getEmail());
        tvmeetid.setText(String.valueOf(myInfoDTO.getPMI()));
        tvmeetip.setText(myInfoDTO.getJoinMeetingUrl());

        // The locale language picks the labels. English shows the raw type and the bare number,
        // while Chinese maps the type to a local word and adds a unit. For a capacity of 100,
        // English shows "100" and Chinese shows "100 方". Any other language leaves both fields as
        // the layout set them.
        if(Locale.getDefault().getLanguage().contains("en")){
            tvtype.setText(myInfoDTO.getUserType());
            tvcapacity.setText(String.valueOf(myInfoDTO.getMeetingCapacity()));

        }else if(Locale.getDefault().getLanguage().contains("zh")){
            // In Chinese, types other than NORMAL and ADMIN leave the type field unchanged.
            if(myInfoDTO.getUserType().equals("NORMAL")){
                tvtype.setText("普通用户");
            }else if(myInfoDTO.getUserType().equals("ADMIN")){
                tvtype.setText("管理员");
            }
            tvcapacity.setText(myInfoDTO.getMeetingCapacity() + " 方");
        }

        tvsecretkey.setText(myInfoDTO.getHostKey());
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_logout:
                // PrefUtil.clear runs before the login screen starts, so the clear happens first.
                PrefUtil.clear(this);

                Bundle bundle = new Bundle();
                // The ENTRANCE extra names this screen to LoginActivity as the one that started
                // it.
                bundle.putString("ENTRANCE", "MyInfoActivity");
                IntentUtil.startActivityClearTaskWithExtra(this,bundle,LoginActivity.class);
                break;
        }
    }


}
