/*
 * Position and heading of a driver, filled by Gson from the lat, lng and angle keys.
 */
package com.ralsaria.dservice.v1.entity;

/**
 * 司机的位置和方向
 */
public class DriversLocation {

    private double lat;
    private double lng;
    private float angle;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getAngle() {
        return angle;
    }
}
