// Stand-in for the HTTP utility's prepared call: execute() enqueues it on the shared OkHttpClient and
// delivers the outcome on the main thread (nothing once the call has been cancelled).
package kangdongpu.common.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import kangdongpu.common.http.okhttp.OkHttpUtils;
import kangdongpu.common.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final int ID = 0;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * Enqueues the request. A 2xx answer is parsed by the callback and handed to onResponse; a failure,
     * another status (IOException "request failed, response's code is : CODE") or a parse error goes
     * to onError. Both run on the main thread.
     */
    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                sendError(c, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(c, new IOException("request failed, response's code is : "
                                + response.code()), callback);
                        return;
                    }
                    sendResponse(c, callback.parseNetworkResponse(response, ID), callback);
                } catch (Exception e) {
                    sendError(c, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void sendError(final Call c, final Exception e, final Callback<T> callback) {
        deliver(c, new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, ID);
            }
        });
    }

    private static <T> void sendResponse(final Call c, final T result, final Callback<T> callback) {
        deliver(c, new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, ID);
            }
        });
    }

    /** Runs the callback's step on the main thread, unless the call has been cancelled by then. */
    private static void deliver(final Call c, final Runnable step) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!c.isCanceled()) {
                    step.run();
                }
            }
        });
    }
}
