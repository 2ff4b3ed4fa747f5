/*
 * Holds one track point for the map: its LatLng, location type, address, time, speed and the day's
 * total mileage. The constructor fixes all of these, and only the distance to the previous arrow
 * point is set later.
 */
package com.pellerex.zoobii.entity;

import com.amap.api.maps.model.LatLng;

/**
 * 高德地图轨迹点
 */
public class RoutePoint {

    /**
     * point and type are public, unlike the other fields, so callers can read or change them
     * without going through the getters.
     */
    public LatLng point;
    public int type;//定位类型
    private String location;//地址
    private String time;
    private String speed;
    private long dstdis;//当天总里程
    private float lastPointTothiPoint;//与上一个箭头点的距离(米)

    public RoutePoint(LatLng point, int type, String location, String time, String speed, long dstdis) {
        this.point = point;
        this.type = type;
        this.location = location;
        this.time = time;
        this.speed = speed;
        this.dstdis = dstdis;
    }

    public LatLng getPoint() {
        return point;
    }

    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getTime() {
        return time;
    }

    public String getSpeed() {
        return speed;
    }

    public long getDstdis() {
        return dstdis;
    }

    /**
     * Stores the distance in metres to the previous arrow point; it stays 0 until this is called.
     */
    public void setLastPointTothiPoint(float lastPointTothiPoint) {
        this.lastPointTothiPoint = lastPointTothiPoint;
    }
}
