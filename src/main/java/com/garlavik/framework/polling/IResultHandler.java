/*
 * Receives each poll outcome; data is null when doPolling threw.
 */
package com.garlavik.framework.polling;

public interface IResultHandler {
    public void handleResult(Object data);
}
