// Stand-in for the HTTP utility's POST form builder; the callers pass everything in the query, so
// the form body is empty.
package kangdongpu.common.http.okhttp.builder;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder {

    @Override
    protected Request.Builder method(Request.Builder builder) {
        return builder.post(new FormBody.Builder().build());
    }
}
