package com.garlavik.framework.location;

/*
 * 保存地址信息
 */
public class MAddress {

    /**
     * Every field starts as "" rather than null.
     */
    public String streetNumber = "";//街道编号gps定位获取的数据是空的

    public String route = "";// 街道 gps 是空的

    public String sublocality = "";// 区域 根据gps定位获取的数据是空的

    public String locality = "";// 地区 gps

    public String formattedAddress = "";// 格式化的地址 gps

    public String address = "";
}
