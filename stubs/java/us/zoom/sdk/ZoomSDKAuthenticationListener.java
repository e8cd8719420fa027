// Stand-in for the meeting SDK's sign-in callbacks (ZoomSDK.addAuthenticationListener).
package us.zoom.sdk;

public interface ZoomSDKAuthenticationListener {

    /** Result of ZoomSDK.loginWithZoom: 0 on success, else a ZoomAuthenticationError code. */
    void onZoomSDKLoginResult(long result);

    /** Result of a sign-out: 0 on success. */
    void onZoomSDKLogoutResult(long result);

    /** The signed-in identity is no longer valid. */
    void onZoomIdentityExpired();

    /** The identity used for authentication is no longer valid. */
    void onZoomAuthIdentityExpired();
}
