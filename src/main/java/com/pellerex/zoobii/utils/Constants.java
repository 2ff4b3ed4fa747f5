/*
 * Holds one shared AMap coordinate as a static constant.
 */
package com.pellerex.zoobii.utils;

import com.amap.api.maps.model.LatLng;

public class Constants {

    // 深圳市中心, 没有设备位置时地图的默认中心
    public static final LatLng SHENZHEN = new LatLng(22.543099, 114.057868);
}
