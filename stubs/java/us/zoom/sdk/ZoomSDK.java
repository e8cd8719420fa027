// Stand-in for the meeting SDK's entry point: initialisation, sign-in and the services. Nothing
// leaves this process; a sign-in succeeds for any non-empty user name and password.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ZoomSDK {

    private static final ZoomSDK INSTANCE = new ZoomSDK();

    private final List<ZoomSDKAuthenticationListener> authListeners = new ArrayList<>();
    private boolean initialized;
    private boolean loggingIn;
    /** Bumped by initialize so that a sign-in still queued from before is dropped. */
    private int generation;
    private InMeetingService inMeetingService;
    private MeetingService meetingService;
    private MeetingSettingsHelper settingsHelper;

    private ZoomSDK() {
    }

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Marks the SDK initialised with fresh services (no meeting, no listeners) and
     * reports onZoomSDKInitializeResult(0, 0) on the main thread.
     */
    public void initialize(Context context, final ZoomSDKInitializeListener listener) {
        if (meetingService != null) {
            meetingService.invalidate();
        }
        generation++;
        authListeners.clear();
        loggingIn = false;
        inMeetingService = new InMeetingService();
        meetingService = new MeetingService(inMeetingService);
        settingsHelper = new MeetingSettingsHelper();
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onZoomSDKInitializeResult(0, 0);
                }
            });
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Null until initialised. */
    public MeetingService getMeetingService() {
        return meetingService;
    }

    /** Null until initialised. */
    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }

    /** Null until initialised. */
    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return settingsHelper;
    }

    /** Adds a listener once; adding the same one again does nothing. */
    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        if (listener != null && !authListeners.contains(listener)) {
            authListeners.add(listener);
        }
    }

    public void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authListeners.remove(listener);
    }

    /**
     * Starts a sign-in. Returns ZOOM_AUTH_ERROR_NOT_INITIALIZED or ZOOM_AUTH_ERROR_LOGIN_IN_PROGRESS
     * when it cannot start, else 0; the result then reaches the listeners registered at that time
     * on the main looper: 0 when user name and password are both non-empty, else
     * ZOOM_AUTH_ERROR_USER_NOT_EXIST (empty user) or ZOOM_AUTH_ERROR_WRONG_PASSWORD (empty password).
     */
    public int loginWithZoom(final String userName, final String password) {
        if (!initialized) {
            return ZoomAuthenticationError.ZOOM_AUTH_ERROR_NOT_INITIALIZED;
        }
        if (loggingIn) {
            return ZoomAuthenticationError.ZOOM_AUTH_ERROR_LOGIN_IN_PROGRESS;
        }
        loggingIn = true;
        final int gen = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                loggingIn = false;
                long result;
                if (TextUtils.isEmpty(userName)) {
                    result = ZoomAuthenticationError.ZOOM_AUTH_ERROR_USER_NOT_EXIST;
                } else if (TextUtils.isEmpty(password)) {
                    result = ZoomAuthenticationError.ZOOM_AUTH_ERROR_WRONG_PASSWORD;
                } else {
                    result = ZoomAuthenticationError.ZOOM_AUTH_ERROR_SUCCESS;
                }
                for (ZoomSDKAuthenticationListener l : new ArrayList<>(authListeners)) {
                    l.onZoomSDKLoginResult(result);
                }
            }
        });
        return ZoomAuthenticationError.ZOOM_AUTH_ERROR_SUCCESS;
    }
}
