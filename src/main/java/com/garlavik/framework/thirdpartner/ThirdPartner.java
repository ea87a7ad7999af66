/*
 * Serializable holder for a third-party login: its access token, expiry text, nickname and integer
 * partner type. UserTable fills it from, and writes it to, the user table's partner columns.
 */
package com.garlavik.framework.thirdpartner;

import java.io.Serializable;

/**
 * 第三方登录（QQ、微博、淘宝等）的授权信息
 */
public class ThirdPartner implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String accessToken;
    /**
     * Kept as text exactly as stored; nothing here parses it.
     */
    private String expiresTime;
    private String nickName;
    private int partnerType;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(String expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPartnerType() {
        return partnerType;
    }

    public void setPartnerType(int partnerType) {
        this.partnerType = partnerType;
    }
}
