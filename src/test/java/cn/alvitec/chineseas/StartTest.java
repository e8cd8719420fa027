package cn.alvitec.chineseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;



import cn.alvitec.chineseas.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.zoom.sdk.ZoomSDK;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void hostStartsTheAppAndItsLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChineseAsApp);
        assertTrue(ZoomSDK.getInstance().isInitialized());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.alvitec.chineseas");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("Version 1.0.0", ((TextView) login.findViewById(R.id.version)).getText().toString());
    }
}
