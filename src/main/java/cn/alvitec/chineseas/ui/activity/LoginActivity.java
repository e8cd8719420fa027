/*
 * Entry screen with buttons to log in through OAuthActivity, join a meeting without logging in,
 * open the usage description in Html5Activity and show a QR code dialog. It registers itself under
 * "LoginActivity", shows the app version, and opens the socket connection unless it was started
 * from MyInfoActivity. Pressing back disconnects the socket after the normal back handling.
 */
package cn.alvitec.chineseas.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.alvitec.chineseas.ChineseAsApp;
import cn.alvitec.chineseas.R;
import cn.alvitec.chineseas.ui.dialog.BaseDialog;
import cn.alvitec.chineseas.ui.dialog.QRCodeDialog;
import cn.alvitec.chineseas.utils.CommonUtil;
import cn.alvitec.chineseas.utils.IntentUtil;
import cn.alvitec.chineseas.utils.ProjectUtil;
import cn.alvitec.chineseas.utils.SocketNetUtil;

public class LoginActivity extends AppCompatActivity {
    private Button loginBtn, joinBtn;
    private TextView versionTv, tvusedesc;
    private ImageView ivqrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registering under this name lets other screens close this one through ChineseAsApp.
        ChineseAsApp.addDestoryActivity(this, "LoginActivity");
        initViews();
        initVersion();
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, OAuthActivity.class));
            }
        });
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, JoinMeetingActivity.class);
                startActivity(intent);
            }
        });
        tvusedesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and page address both come from string resources and are passed
                // through IntentUtil to Html5Activity.
                IntentUtil.startIntentActivity(LoginActivity.this, CommonUtil.getString(R.string.use_desc), CommonUtil.getString(R.string.use_desc_url), Html5Activity.class);
            }
        });
        ivqrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQRCodeDialog();
            }
        });
        //准备socket通讯
        Bundle bundle = getIntent().getExtras();
        // The socket is opened on every entry except one whose ENTRANCE extra is "MyInfoActivity";
        // a missing bundle counts as a normal entry and connects.
        if (bundle == null || !"MyInfoActivity".equals(bundle.getString("ENTRANCE"))) {
            SocketNetUtil.connectToSocket();
        }
    }

    /**
     * 显示二维码
     */
    private void showQRCodeDialog() {
        final QRCodeDialog dialog = new QRCodeDialog(this);
        dialog.setNoOnclickListener(new BaseDialog.onNoOnclickListener() {
            @Override
            public void onNoClick(Object object) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // ProjectUtil adjusts the dialog's window only after show() has been called.
        ProjectUtil.setDialogWindowAttr(dialog);
    }

    private void initVersion() {
        // version_info is a format string, and the package's versionName fills its placeholder.
        String version = String.format(CommonUtil.getString(R.string.version_info), getVersion());
        versionTv.setText(version);
    }

    private String getVersion() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, an empty string fills the version placeholder instead.
            return "";
        }
    }

    private void initViews() {
        loginBtn = findViewById(R.id.login);
        joinBtn = findViewById(R.id.join);
        versionTv = findViewById(R.id.version);
        tvusedesc = findViewById(R.id.tv_usedesc);
        ivqrcode = findViewById(R.id.iv_qrcode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The disconnect runs after super.onBackPressed, so leaving this screen with back also
        // closes the socket.
        SocketNetUtil.disconnectSocket();
    }
}
