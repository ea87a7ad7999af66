/*
 * Base for parsable items: clone makes a shallow copy through Object.clone, and getSelfValue
 * ignores the JSON and returns the same instance until a subclass overrides it.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.abstractDomain;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceParseable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCloneParse_0<FaceParseClone> implements Cloneable,FaceParseable,Serializable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	@Override 
	public BaseCloneParse_0 getSelfValue(JSONObject mJsonObject) throws JSONException {
		return this;
	}
}
