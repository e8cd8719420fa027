/*
 * Robolectric tests of helper classes called by the app: the MD5 hex encoding, the day-based log
 * file under external files, the registration of a listener with the meeting SDK's in-meeting
 * service, and the download runnable. The runnable is started on its own thread. The test
 * completes its request through the shadow DownloadManager and collects the statuses the runnable
 * posts to a main-looper Handler.
 */
package cn.alvitec.chineseas.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.alvitec.chineseas.Backend;
import cn.alvitec.chineseas.utils.LogToFileUtil;
import cn.alvitec.chineseas.utils.MD5Util;
import cn.alvitec.chineseas.utils.MeetingAssistant;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import us.zoom.sdk.ZoomSDK;

/** The library calls: MD5Util, LogToFileUtil, MeetingAssistant.test and DownloadRunnable. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The Robolectric application context, used as the Context argument to every helper tested
     * here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void md5IsHexWithLeadingZerosKept() {
        // The digest's second byte is 0x01.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.encode("abc"));
    }

    @Test
    public void logLinesOfADayGoToOneFileUnderTheExternalFilesLogsFolder() throws Exception {
        LogToFileUtil.i("LibraryTest", "written");
        // The sleep of just over a second gives the two lines different timestamps on the same
        // day; they must still be found together in one file.
        Thread.sleep(1100);
        LogToFileUtil.i("LibraryTest", "a second later");
        boolean together = false;
        for (File log : new File(app.getExternalFilesDir(null), "Logs").listFiles()) {
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            // Each line is expected to contain " i ", then the tag, then the message, and to end
            // with a newline.
            together |= text.contains(" i LibraryTest written\n") && text.contains(" i LibraryTest a second later\n");
        }
        assertTrue(together);
    }

    @Test
    public void meetingAssistantTestRegistersItsListener() throws Exception {
        Object service = ZoomSDK.getInstance().getInMeetingService();
        // Reads the stubbed service's private listener list by reflection, so the test counts
        // registrations without any SDK callback.
        Field listeners = service.getClass().getDeclaredField("listeners");
        listeners.setAccessible(true);
        int before = ((List<?>) listeners.get(service)).size();
        MeetingAssistant.test(app);
        assertEquals(before + 1, ((List<?>) listeners.get(service)).size());
    }

    @Test
    public void downloadRunnablePollsOverWifiUntilTheDownloadSucceeds() throws Exception {
        final List<Integer> statuses = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                statuses.add(msg.what);
            }
        };
        // Run on its own thread so the test can change the request's status while the runnable
        // polls.
        Thread polling = new Thread(new DownloadRunnable(app, "https://meeting.example/download/ChineseAS.apk",
                handler, "ChineseAS.apk"));
        polling.start();
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        Backend.await("the request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloads.getRequestCount() == 1;
            }
        });
        DownloadManager.Request request = downloads.getRequest(0);
        // The request must be limited to Wi-Fi.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Waits at most ten seconds for the runnable to stop polling once it sees success.
        polling.join(10000);
        // The status messages reach the handler through the main looper, so they are awaited
        // separately after the join.
        Backend.await("the final status", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return statuses.contains(DownloadManager.STATUS_SUCCESSFUL);
            }
        });
    }
}
