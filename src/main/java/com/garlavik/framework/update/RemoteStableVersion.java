/*
 * Container for the server's version description. The nested Partner holds the parsed fields that
 * UpdateService compares with the installed app.
 */
package com.garlavik.framework.update;

import java.io.Serializable;

/**
 * 服务器上的稳定版本信息
 */
public class RemoteStableVersion {

    /**
     * 一个应用的新版本：版本号、下载地址、说明、是否强制升级
     */
    public static class Partner implements Serializable {

        /**
         * Compared with the installed version code; only a strictly larger value counts as new.
         */
        public int versionCode;

        public String versionName;

        public String url;

        public String description;

        public boolean mustUpdate;
    }
}
