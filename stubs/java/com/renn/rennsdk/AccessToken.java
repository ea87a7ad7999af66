// Stand-in for the RenRen Android SDK (com.renn.rennsdk.AccessToken).
package com.renn.rennsdk;

import java.io.Serializable;

/** 登录得到的 access token；expiresIn 为有效秒数 */
public class AccessToken implements Serializable {
    public String accessToken;
    public long expiresIn;
}
