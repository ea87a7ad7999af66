/*
 * Holds the URL for the next request, taken from what the current request returns.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

public interface LoadSelfByUrlable {
    public String getGetSelfByUrl();                    // 下次取的地址的记录；而不是当次/ saved inner -> 下次请求的Url
    public void setGetSelfByUrl(String nextTimeUrl);    //存储当次地址，返回的下次地址
}
