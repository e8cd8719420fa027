// Stand-in for the meeting SDK's initialisation callback: told once initialize() has finished.
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {

    /**
     * Reported on the main thread after ZoomSDK.initialize.
     *
     * @param errorCode         0 on success
     * @param internalErrorCode 0 on success
     */
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
