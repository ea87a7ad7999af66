// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk.exception.WeiboException).
package com.sina.weibo.sdk.exception;

/** 微博 SDK 的异常 */
public class WeiboException extends RuntimeException {
}
