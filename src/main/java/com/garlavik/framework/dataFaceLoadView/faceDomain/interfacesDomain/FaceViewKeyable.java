/*
 * An int key that keeps each view's content apart from other views.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

/** View之间相互隔离内容的key
 */
public interface FaceViewKeyable{
    public int getViewKey();

    public void setViewKey(int viewKey);


}
