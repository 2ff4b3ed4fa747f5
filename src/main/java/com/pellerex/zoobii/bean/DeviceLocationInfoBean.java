/*
 * Holds one location report for a device: battery level, capture time, longitude, latitude,
 * address, positioning type, speed and direction. Coordinates, speed and direction are kept as
 * text, so callers parse them before doing any arithmetic.
 */
package com.pellerex.zoobii.bean;

/**
 * 设备位置信息
 */
public class DeviceLocationInfoBean {

    private int Power;//电量
    private String Time;//采集设备时间
    private String Lon;//位置经度
    private String Lat;//位置纬度
    private String Addr;//地址
    private int Type;//定位类型
    private String Devspeed;//采集设备速度
    private String Direction;//方向

    /**
     * Gives each field a placeholder so a bean read before any setter runs never returns null:
     * power 0, empty time and address, "0" for longitude, latitude, speed and direction, and type
     * 1.
     */
    public DeviceLocationInfoBean() {
        Power = 0;
        Time = "";
        Lon = "0";
        Lat = "0";
        Addr = "";
        Type = 1;
        Devspeed = "0";
        Direction = "0";
    }

    public int getPower() {
        return Power;
    }

    public void setPower(int power) {
        Power = power;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getLon() {
        return Lon;
    }

    public void setLon(String lon) {
        Lon = lon;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getAddr() {
        return Addr;
    }

    public void setAddr(String addr) {
        Addr = addr;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getDevspeed() {
        return Devspeed;
    }

    public void setDevspeed(String devspeed) {
        Devspeed = devspeed;
    }

    public String getDirection() {
        return Direction;
    }

    public void setDirection(String direction) {
        Direction = direction;
    }
}
