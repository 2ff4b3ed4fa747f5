// Stand-in for the AMap location SDK's geofence (not served by any registry): one fence. Type 0
// round, 1 polygon, 2 POI, 3 district.
package com.amap.api.fence;

import com.amap.api.location.DPoint;

import java.util.List;

public class GeoFence {
    private final int type;
    private final DPoint center;
    private final float radius;
    private final List<List<DPoint>> pointList;

    GeoFence(int type, DPoint center, float radius, List<List<DPoint>> pointList) {
        this.type = type;
        this.center = center;
        this.radius = radius;
        this.pointList = pointList;
    }

    public int getType() {
        return type;
    }

    public DPoint getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    public List<List<DPoint>> getPointList() {
        return pointList;
    }
}
