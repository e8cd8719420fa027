// Stand-in for the HTTP utility's result callback: parses the OkHttp response off the main thread,
// then reports onResponse or onError on the main thread.
package kangdongpu.common.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns a successful response into the result; runs on OkHttp's worker thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** The request failed, the answer was not 2xx, or parsing threw; on the main thread. */
    public abstract void onError(Call call, Exception e, int id);

    /** The parsed result of a 2xx answer; on the main thread. */
    public abstract void onResponse(T response, int id);
}
