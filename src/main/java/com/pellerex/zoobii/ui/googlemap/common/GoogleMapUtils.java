/*
 * Static helpers for map coordinates: parsing text latitude and longitude into a LatLng, the
 * heading from one point to another, and great-circle distance in meters on a sphere of mean Earth
 * radius.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * 谷歌地图坐标工具
 */
public class GoogleMapUtils {

    private static final double EARTH_RADIUS = 6371009;//地球平均半径(米)

    /**
     * 文本经纬度转为坐标；为空或无法解析时返回 (0,0)，调用方据此判断没有定位数据
     */
    public static LatLng getGoogleLocation(String lat, String lng) {
        double latitude = 0;
        double longitude = 0;
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            try {
                latitude = Double.parseDouble(lat.trim());
                longitude = Double.parseDouble(lng.trim());
            } catch (NumberFormatException e) {
                // If either value fails to parse, both fall back to 0, so "22.5" and "abc" give
                // (0,0) rather than a half-parsed point.
                latitude = 0;
                longitude = 0;
            }
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * 两点连线的方向角，正北为0，顺时针增加（东为90）
     */
    public static float getGoogleRotate(LatLng start, LatLng end) {
        double x1 = start.latitude;
        double x2 = end.latitude;
        double y1 = start.longitude;
        double y2 = end.longitude;
        // atan2 of the longitude change over the latitude change, taken on raw degrees. Due east
        // gives 90, due west -90 and due south 180, so the result lies from -180 to 180.
        return (float) (Math.atan2(y2 - y1, x2 - x1) / Math.PI * 180);
    }

    /**
     * 两点间球面距离(米)；缺一点(如手机尚无定位)时为 0
     */
    public static double toRadiusMeters(LatLng from, LatLng to) {
        if (from == null || to == null) return 0;
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula. The min(1, ...) keeps asin in its domain when rounding pushes the
        // root past 1. One degree of latitude gives about 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
