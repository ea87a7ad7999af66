/*
 * Carries options for a single request into NetworkService and brings response headers back: the
 * caller sets params, cookie and saveHeaders before the call, and NetworkService fills
 * responseHeaders from the response when saveHeaders is true. Reusing one instance overwrites the
 * stored headers with those of the next response.
 */
package com.garlavik.framework.net;

import com.garlavik.framework.auth.SessionCookie;

import org.apache.http.Header;

import java.util.Map;

/**
 * 单次请求的附加信息：POST表单参数、Cookie、是否保存响应头
 */
public class HttpRequester {

    // POST 表单参数
    private Map<String, Object> params;
    // 随请求发送的 Cookie
    private SessionCookie cookie;
    // 是否保存响应头
    private boolean saveHeaders;
    // 保存的响应头
    private Header[] responseHeaders;

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public SessionCookie getCookie() {
        return cookie;
    }

    public void setCookie(SessionCookie cookie) {
        this.cookie = cookie;
    }

    public boolean isSaveHeaders() {
        return saveHeaders;
    }

    public void setSaveHeaders(boolean saveHeaders) {
        this.saveHeaders = saveHeaders;
    }

    public Header[] getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Header[] responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
