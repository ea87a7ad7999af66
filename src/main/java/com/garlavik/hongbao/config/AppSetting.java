/*
 * Holds fixed app-wide switches for logging, app display, network environment and a polling
 * interval.
 */
package com.garlavik.hongbao.config;

public class AppSetting {

	public static final long POLLING_INTERVAL = 7200000;

	public static final int LOG_CLOSED = 1;
	public static final int ShowApps = 1;
	public final static int LOG_ERR_FEED = 0, LOG_ERR_SAVE = 0;

	public static final int NETWORK_PROPERTIES_TEST_ENVIRONMENT = 0;

}
