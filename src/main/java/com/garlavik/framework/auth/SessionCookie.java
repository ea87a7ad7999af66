/*
 * Serializable holder for one cookie returned by login: name, value, domain and path, all null
 * until set. The setters for name and value are setCookieName and setCookieValue, which do not
 * match the getter names.
 */
package com.garlavik.framework.auth;

import java.io.Serializable;

/**
 * 登录返回的一个Set-Cookie（名字、值、域、路径）
 */
public class SessionCookie implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored cookies readable after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String domain;
    private String path;

    public String getName() {
        return name;
    }

    public void setCookieName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setCookieValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
