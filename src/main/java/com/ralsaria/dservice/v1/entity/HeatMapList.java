/*
 * One heat-map point: a read-only latitude and longitude pair.
 */
package com.ralsaria.dservice.v1.entity;

/**
 * 热力图的一个点
 */
public class HeatMapList {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
