// Stand-in for the AMap 3D map SDK (not served by any registry): makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, Float.NaN, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(null, target, zoom, null, 0);
    }

    /** Centres the bounds and zooms so they fit inside the view less padding pixels each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, Float.NaN, bounds, padding);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(null, target, Float.NaN, null, 0);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(null, target, Float.NaN, null, 0);
    }
}
