package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

/**
 * 手机内周围来源信息的扩充
 */
public interface Peripheryable {
    /**
     * key 标识
     */
    public final static String KeyName = "periphery_from";
    /**
     * 通知栏
     */
    public final static int KeyPush = 1;
    /**
     * widget
     */
    public final static int KeyWidget = 1<<1;
    /**
     * 扩展
     */
    public final static int KeyF = 3;

    /** from type
     * @return  push/ widget
     */
    public int getFrom();

    /** inFrom
     * @param from  push/ widget
     */
    public void setFrom(int from);
}
