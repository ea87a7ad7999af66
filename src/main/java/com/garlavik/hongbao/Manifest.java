/*
 * Holds one permission name constant inside a nested permission class.
 */
package com.garlavik.hongbao;

public final class Manifest {

	public static final class permission {
		public static final String permission ="com.alipay.mobile.command.trigger.permission";
	}
}
