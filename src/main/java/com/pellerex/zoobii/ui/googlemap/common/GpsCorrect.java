/*
 * Converts a WGS-84 position into a GCJ-02 "lat,lng" string. It computes polynomial and sine
 * offsets around the reference point 105°E 35°N, then turns them from lengths into degrees on the
 * Krasovsky ellipsoid.
 */
package com.pellerex.zoobii.ui.googlemap.common;

/**
 * GPS坐标(WGS-84)转火星坐标(GCJ-02)，国外坐标不偏移
 */
public class GpsCorrect {

    private static final double PI = 3.14159265358979324;
    private static final double A = 6378245.0;//克拉索夫斯基椭球长半轴
    private static final double EE = 0.00669342162296594323;//第一偏心率平方

    /**
     * 返回 "纬度,经度"
     */
    public static String transform(double lat, double lng) {
        // Positions outside the box come back unshifted; for example, 48.85, 2.35 gives
        // "48.85,2.35".
        if (outOfChina(lat, lng)) {
            return lat + "," + lng;
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic becomes 1 - e²·sin²(lat), and magic·sqrtMagic is its 1.5 power. These feed the
        // meridian radius A(1-e²)/magic^1.5 and the parallel radius A·cos(lat)/sqrtMagic below.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Multiplying each offset by 180 and dividing by radius·PI turns the length into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return (lat + dLat) + "," + (lng + dLng);
    }

    private static boolean outOfChina(double lat, double lng) {
        // Plain rectangle test: a point counts as inside only when 72.004 ≤ lng ≤ 137.8347 and
        // 0.8293 ≤ lat ≤ 55.8271.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
