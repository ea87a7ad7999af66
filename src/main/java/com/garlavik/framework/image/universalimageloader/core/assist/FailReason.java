/*
 * Holds the Throwable that ended an image load, read back through getCause; it may be an Error.
 */
package com.garlavik.framework.image.universalimageloader.core.assist;

/**
 * 图片加载失败的原因，带着引起失败的异常
 */
public class FailReason {

    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
