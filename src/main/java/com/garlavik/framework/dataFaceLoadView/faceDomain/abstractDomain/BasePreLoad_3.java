/*
 * Adds a preload flag to the cache loader: preLoad sets it, isPreLoaded reads it, nothing here
 * resets it, and preSize always reports 3.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.PreLoadable;

import java.io.Serializable;

public abstract class BasePreLoad_3 extends BaseAutoLoadCache_2 implements
		PreLoadable,Serializable {

	public BasePreLoad_3(int viewKey) {
		super(viewKey);
	}
	boolean isPreLoad;
	@Override
	public void preLoad() {
		isPreLoad=true;
	}

	@Override
	public boolean isPreLoaded() {
		return isPreLoad;
	}

	@Override
	public int preSize() {
		return 3;
	}

}
