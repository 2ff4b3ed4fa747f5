// Stand-in for the AMap 3D map SDK (not served by any registry): a city with offline map data.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private final String city;

    OfflineMapCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
