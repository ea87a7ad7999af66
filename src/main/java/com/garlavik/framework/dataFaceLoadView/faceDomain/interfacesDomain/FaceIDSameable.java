/*
 * Identity contract in which sameness is judged only by a string ID.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

/**
 * 只根据Id判断
 */
public interface FaceIDSameable {
    public String getID();
    public void setID(String id);

}
