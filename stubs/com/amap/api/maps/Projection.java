// Stand-in for the AMap 3D map SDK (not served by any registry): converts between map
// coordinates and view pixels with Web Mercator (256-pixel world at zoom 0) around the view
// centre, for the camera at the time the projection was taken.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Tilt and bearing are ignored, so this matches the SDK only for an unrotated, flat camera.
     */
    public Point toScreenLocation(LatLng point) {
        double size = worldSize(camera.zoom);
        return new Point((int) Math.round((x(point.longitude) - x(camera.target.longitude)) * size + width / 2.0),
                (int) Math.round((y(point.latitude) - y(camera.target.latitude)) * size + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(camera.zoom);
        double px = x(camera.target.longitude) + (point.x - width / 2.0) / size;
        double py = y(camera.target.latitude) + (point.y - height / 2.0) / size;
        return new LatLng(latitude(py), px * 360 - 180);
    }

    /** World width in pixels at a zoom level. */
    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at 180°W. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the Mercator world height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
