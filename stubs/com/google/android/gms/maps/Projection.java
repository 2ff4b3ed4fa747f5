// Stand-in for Google Maps' Projection: screen pixels of a point on the map, computed with Web
// Mercator (256-pixel tiles, scaled by the density) at the camera's zoom, around the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public Point toScreenLocation(LatLng point) {
        // This stub ignores tilt and bearing, unlike Google Maps, whose projection follows both.
        double scale = 256 * density * Math.pow(2, camera.zoom);
        double x = (mercatorX(point) - mercatorX(camera.target)) * scale;
        double y = (mercatorY(point) - mercatorY(camera.target)) * scale;
        return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
    }

    private static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
