package com.garlavik.framework.share;

/**
 * Receives the outcome of a sign-in along with a short status text.
 */
public interface WeiboAuthenticationListener {
    void onAuthenticationSuccess(String message);

    void onAuthenticationFailure(String message);
}
