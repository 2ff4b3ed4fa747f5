// Stand-in for the AMap 3D map SDK (not served by any registry): geometry on polylines.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /**
     * The point of the polyline nearest to point, with the index of the vertex where its segment
     * starts (a vertex equal to point gives its own index). Null for no points.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty()) return null;
        int vertex = points.indexOf(point);
        if (vertex >= 0) return new Pair<Integer, LatLng>(vertex, point);
        // Distances on a plane with longitude shrunk by the cosine of the latitude.
        double k = Math.cos(Math.toRadians(point.latitude));
        Pair<Integer, LatLng> nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < Math.max(points.size() - 1, 1); i++) {
            LatLng a = points.get(i), b = points.get(Math.min(i + 1, points.size() - 1));
            double dx = (b.longitude - a.longitude) * k, dy = b.latitude - a.latitude;
            double px = (point.longitude - a.longitude) * k, py = point.latitude - a.latitude;
            double length = dx * dx + dy * dy;
            double t = length == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / length));
            double distance = (px - t * dx) * (px - t * dx) + (py - t * dy) * (py - t * dy);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = new Pair<Integer, LatLng>(i, new LatLng(a.latitude + t * (b.latitude - a.latitude),
                        a.longitude + t * (b.longitude - a.longitude)));
            }
        }
        return nearest;
    }
}
