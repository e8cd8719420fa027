// Stand-in for the HTTP utility's GET request builder.
package kangdongpu.common.http.okhttp.builder;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    protected Request.Builder method(Request.Builder builder) {
        return builder.get();
    }
}
