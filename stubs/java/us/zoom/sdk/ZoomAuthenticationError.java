// Stand-in for the meeting SDK's sign-in result codes (ZoomSDK.loginWithZoom and onZoomSDKLoginResult).
package us.zoom.sdk;

public final class ZoomAuthenticationError {

    /** Signed in (reported) or sign-in started (returned). */
    public static final int ZOOM_AUTH_ERROR_SUCCESS = 0;
    /** Returned by loginWithZoom when the SDK has not been initialised. */
    public static final int ZOOM_AUTH_ERROR_NOT_INITIALIZED = 1;
    /** Returned by loginWithZoom while an earlier sign-in has not reported yet. */
    public static final int ZOOM_AUTH_ERROR_LOGIN_IN_PROGRESS = 2;
    /** Reported when the user name is empty. */
    public static final int ZOOM_AUTH_ERROR_USER_NOT_EXIST = 1001;
    /** Reported when the password is empty. */
    public static final int ZOOM_AUTH_ERROR_WRONG_PASSWORD = 1002;

    private ZoomAuthenticationError() {
    }
}
