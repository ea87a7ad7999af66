/*
 * Serializable record of the logged-in user: identity, login phone, password, access token, state
 * flags and the third-party partner. All fields start as null or false and change only through the
 * setters.
 */
package com.garlavik.framework.base;

import com.garlavik.framework.thirdpartner.ThirdPartner;

import java.io.Serializable;

/**
 * 登录用户
 */
public class BaseUser implements Serializable {

    /**
     * Fixed so that saved users still deserialize after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    // 登录用的手机号
    private String name;
    // 自动登录时重发
    private String password;
    private String phoneNumber;
    private String accessToken;
    private boolean active;
    private boolean login;
    /**
     * autoLogin is independent of login; setting one never changes the other.
     */
    private boolean autoLogin;
    /**
     * Serializing a user with a non-null partner requires that object to be Serializable too;
     * otherwise writeObject throws NotSerializableException.
     */
    private ThirdPartner partner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public ThirdPartner getPartner() {
        return partner;
    }

    public void setPartner(ThirdPartner partner) {
        this.partner = partner;
    }
}
