/*
 * Declares one method returning a header string for log output.
 */
package com.garlavik.framework.analytics;

public interface IAnalyticsInfo {
    public String getLogHeader();
}
