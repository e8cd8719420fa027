// Stand-in for the HTTP utility's request builder: address and tag, then build() a RequestCall.
package kangdongpu.common.http.okhttp.builder;

import kangdongpu.common.http.okhttp.request.RequestCall;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder {

    protected String url;
    protected Object tag;

    /** Marks the request so that OkHttpUtils.cancelTag(tag) can cancel it. */
    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Throws IllegalArgumentException when the address is missing or not an http(s) URL. */
    public RequestCall build() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        return new RequestCall(method(builder).build());
    }

    /** Sets the method (and body) of the request. */
    protected abstract Request.Builder method(Request.Builder builder);
}
