/*
 * Serializable pair of a city id and name, as read from the city table.
 */
package com.garlavik.hongbao.beans;

import java.io.Serializable;

/**
 * 城市（id 和不带"市"的名字，如 "1"、"北京"）
 */
public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;

    public City(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
