/*
 * Plain mutable holder of settings for an update download and its notification: resource ids, the
 * download address and install file name, and message texts, all written directly to public
 * fields.
 */
package com.garlavik.framework.update;

public class UpdateBuilder {
    public RemoteStableVersion.Partner partner;


    public void setPartner(RemoteStableVersion.Partner partner) {
        this.partner = partner;
    }

    public int iconId;

    public int notifyLayout;

    public int notificationTvId;

    public int progressBarId;

    public int imageViewId;

    public String downloadUrl;

    public String installFileName;

    public String description;

    public int imageId;

    public String downloadStr;

    public String successMsg;

    public String failMsg;

}
