// Stand-in for the AMap search SDK (not served by any registry): asks for the address at a point
// (the radius to search and the coordinate type do not change the address answered).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
